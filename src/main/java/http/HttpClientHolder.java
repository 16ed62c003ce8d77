package http;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import request.GetRequest;
import request.PostRequest;

/**
 * Holds the app's one OkHttpClient (set by AskApplication.initHttpClient) and starts requests on
 * it. Results reach the callbacks on the main thread.
 */
public final class HttpClientHolder {

    private static final HttpClientHolder INSTANCE = new HttpClientHolder();
    private static volatile OkHttpClient client;
    private static volatile Handler mainHandler;

    /** Calls from enqueue until their result has been handed to the callback (or dropped). */
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();

    private HttpClientHolder() {
    }

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client set by setClient, or a plain one when none has been set. */
    static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }

    /** A GET request; its params go into the query string. */
    public static GetRequest get() {
        return new GetRequest();
    }

    /** A POST request; its params go as a form, or as a multipart body when it has files. */
    public static PostRequest post() {
        return new PostRequest();
    }

    /**
     * Cancels the requests tagged with tag that have not yet reported: queued, running, or with
     * their result waiting for the main thread. Their callbacks are not called.
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    void track(Call call) {
        calls.add(call);
    }

    void untrack(Call call) {
        calls.remove(call);
    }

    /** Runs task on the main thread: now when already on it, else posted. */
    static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        if (mainHandler == null) {
            synchronized (HttpClientHolder.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(task);
    }
}
