package net;

import com.google.gson.Gson;

import java.util.Map;

import http.HttpClientHolder;
import okhttp3.Call;
import okhttp3.Response;
import request.PostRequest;

/**
 * Posts a form over the app's shared client and hands the body, read by Gson into a class, to a
 * callback on the main thread. An empty body gives onSuccess(null); a non-2xx reply, a failed
 * connection or a body Gson can't read gives onFailure.
 */
public final class ApiRequest {

    private static final Gson GSON = new Gson();

    private ApiRequest() {
    }

    public interface Callback<T> {
        void onSuccess(T response);

        void onFailure(Exception error);
    }

    /** The same callback under the name AllRecordFragment uses. */
    public interface ResponseCallback<T> extends Callback<T> {
    }

    /**
     * @param params  form fields; null values are left out
     * @param headers extra request headers, or null
     */
    public static <T> void request(String url, Map<String, ?> params, Map<String, String> headers,
                                   final Class<T> type, final Callback<T> callback) {
        PostRequest post = HttpClientHolder.post().url(url).params(params);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                post.addHeader(header.getKey(), header.getValue());
            }
        }
        post.build().execute(new http.ResponseCallback<T>() {
            @Override
            public T parseResponse(Response response, int id) throws Exception {
                return GSON.fromJson(response.body().string(), type);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(T response, int id) {
                callback.onSuccess(response);
            }
        });
    }
}
