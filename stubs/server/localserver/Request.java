/*
 * Part of the local server, the stand-in for the app's server (see LocalServer): reads one HTTP
 * request's path, parameters, uploaded files, headers and body for the server's handlers.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request to the local server: its path and its parameters, from the query string and from a
 * body sent as application/x-www-form-urlencoded, multipart/form-data or a JSON object. Body
 * parameters win over query parameters of the same name. Files of a multipart body are kept
 * apart, by field name. Headers are kept with lower-case names, and the body as it came (an
 * object store upload sends raw bytes, which are not parsed).
 */
final class Request {

    /** A file part of a multipart body. */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    byte[] body = new byte[0];

    private Request(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath());
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.query);
        request.params.putAll(request.query);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(Locale.ROOT), String.join(",", header.getValue()));
        }

        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        request.body = body;
        if (body.length == 0) {
            return request;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            String boundary = headerParam(contentType, "boundary");
            if (boundary == null) {
                throw new IOException("multipart body without a boundary");
            }
            parseMultipart(body, boundary, request);
        } else if (type.startsWith("application/json")) {
            parseJson(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/plain")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    /** A request made inside the server (an object store callback), with these parameters. */
    static Request internal(String method, String path, Map<String, String> params) {
        Request request = new Request(method, path);
        request.params.putAll(params);
        return request;
    }

    /** The header with this name (any case), or "" when it is absent. */
    String header(String name) {
        String value = headers.get(name.toLowerCase(Locale.ROOT));
        return value == null ? "" : value;
    }

    /** The members of a JSON object, each as a string (nested values as their JSON text). */
    static void parseJson(String text, Map<String, String> into) {
        JsonElement json = JsonParser.parseString(text);
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            for (String key : object.keySet()) {
                JsonElement value = object.get(key);
                into.put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
    }

    String param(String name) {
        return params.get(name);
    }

    /** The parameter, or "" when it is absent. */
    String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The parameter as an int, or fallback when it is absent or not a number. */
    int integer(String name, int fallback) {
        try {
            return Integer.parseInt(text(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A parameter of a header value, such as the boundary of a Content-Type. */
    private static String headerParam(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IOException("multipart body without its boundary");
        }
        while (true) {
            pos += delimiter.length;
            // "--" after a delimiter ends the body.
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            pos = skipLineEnd(body, pos);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) {
                throw new IOException("multipart part without headers");
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) {
                throw new IOException("multipart part without an end");
            }
            // The CRLF before the next delimiter belongs to the delimiter.
            int contentEnd = next;
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            String disposition = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) {
                    disposition = line.substring(colon + 1).trim();
                } else if (name.equalsIgnoreCase("Content-Type")) {
                    partType = line.substring(colon + 1).trim();
                }
            }
            String field = disposition == null ? null : headerParam(disposition, "name");
            if (field != null) {
                String fileName = headerParam(disposition, "filename");
                byte[] content = Arrays.copyOfRange(body, contentStart, contentEnd);
                if (fileName != null) {
                    request.files.put(field, new Upload(fileName, partType, content));
                } else {
                    request.params.put(field, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
