/*
 * Builds the body of a POST request from the params collected by HttpRequest and any files added
 * here. It uses a URL-encoded form when no file is present and a multipart form otherwise;
 * HttpRequest.build() calls buildRequest with the headers and tag already set.
 */
package request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST request. Its params go as an application/x-www-form-urlencoded form; once a file is
 * added, params and files go together as multipart/form-data.
 */
public class PostRequest extends HttpRequest<PostRequest> {

    /**
     * Files are kept in the order added, and any entry switches the whole body to multipart.
     */
    private final List<FilePart> files = new ArrayList<>();

    /** Adds file as the multipart field named field, sent under fileName. */
    public void addFile(String field, String fileName, File file) {
        files.add(new FilePart(field, fileName, file));
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (FilePart part : files) {
                // The content type is guessed from the file name's extension, for example a.png
                // gives image/png; an unknown extension falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(part.fileName);
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(part.field, part.fileName, RequestBody.create(part.file, mediaType));
            }
            body = multipart.build();
        }
        // The url is passed as a string, so an invalid one throws here and build() turns it into a
        // failed call.
        return builder.url(url).post(body).build();
    }

    private static final class FilePart {
        final String field;
        final String fileName;
        final File file;

        FilePart(String field, String fileName, File file) {
            this.field = field;
            this.fileName = fileName;
            this.file = file;
        }
    }
}
