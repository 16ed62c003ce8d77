package request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import http.RequestCall;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * What GetRequest and PostRequest share: url, tag, headers and params, then build(). The tag
 * marks the request for HttpClientHolder.cancelTag. Null params and header values are left out.
 */
public abstract class HttpRequest<R extends HttpRequest<R>> {

    protected String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final List<String[]> headers = new ArrayList<>();

    public R url(String url) {
        this.url = url;
        return self();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.add(new String[]{name, value});
        }
        return self();
    }

    public R params(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return self();
    }

    /**
     * Builds the OkHttp request. A bad url or header does not throw here: the returned call
     * reports it to the callback's onError.
     */
    public RequestCall build() {
        try {
            Headers.Builder headerBuilder = new Headers.Builder();
            for (String[] header : headers) {
                headerBuilder.add(header[0], header[1]);
            }
            Request.Builder builder = new Request.Builder().headers(headerBuilder.build()).tag(tag);
            return new RequestCall(buildRequest(builder));
        } catch (RuntimeException e) {
            return new RequestCall(e);
        }
    }

    /** Sets the url, method and body on builder and builds it. */
    protected abstract Request buildRequest(Request.Builder builder);

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }
}
