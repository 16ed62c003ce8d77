package http;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the outcome of a request made through HttpClientHolder. parseResponse runs on OkHttp's
 * worker thread; every other method runs on the main thread. id is the HTTP layer's id (always 0:
 * no caller sets one), not the caller's request id.
 */
public abstract class ResponseCallback<T> {

    /** Before the request goes out. */
    public void onStart(int id) {
    }

    /** The request about to be sent. */
    public void onRequest(Request request, int id) {
    }

    /** Upload progress of a multipart body: progress from 0 to 1 of total bytes. */
    public void onProgress(float progress, long total, int id) {
    }

    /**
     * Whether the response goes on to parseResponse; otherwise onError gets an IOException.
     * Runs on the worker thread.
     */
    public boolean validateResponse(Response response, int id) {
        return response.isSuccessful();
    }

    /** Reads the body into the result handed to onResponse. Runs on the worker thread. */
    public abstract T parseResponse(Response response, int id) throws Exception;

    /**
     * The request failed, the response was refused by validateResponse or parsing threw. call is
     * null when the request could not be built (a bad url or header).
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
