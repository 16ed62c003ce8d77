/*
 * Runs one built request through the shared OkHttpClient and passes its outcome to a
 * ResponseCallback. execute registers the Call with HttpClientHolder so that cancelTag can find
 * it. Results reach the main thread through deliver, which untracks the Call and drops the result
 * if the Call was cancelled. Multipart bodies are wrapped so that upload progress is reported as
 * whole percents.
 */
package http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A built request (GetRequest/PostRequest.build()), run by execute() on HttpClientHolder's client.
 * onStart, onRequest, onProgress, onResponse and onError reach the callback on the main thread;
 * parseResponse runs on OkHttp's worker thread. A call cancelled by HttpClientHolder.cancelTag
 * reports nothing more, even when its result is already on its way to the main thread.
 */
public class RequestCall {

    private final Request request;
    private final Exception buildError;
    /**
     * The id is fixed at 0 and passed to every callback method.
     */
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
        this.buildError = null;
    }

    /** A call that could not be built; execute() reports buildError to onError. */
    public RequestCall(Exception buildError) {
        this.request = null;
        this.buildError = buildError;
    }

    public <T> void execute(final ResponseCallback<T> callback) {
        // A call that failed to build reports only onError, with a null Call; onStart and
        // onRequest are never called for it.
        if (buildError != null) {
            HttpClientHolder.runOnMain(() -> callback.onError(null, buildError, id));
            return;
        }
        Request toSend = request;
        // Only multipart bodies are wrapped for progress, so form and GET requests never call
        // onProgress.
        if (request.body() instanceof MultipartBody) {
            toSend = request.newBuilder()
                    .method(request.method(), new ProgressBody(request.body(), callback, id))
                    .build();
        }
        final Request sent = toSend;
        // onStart and onRequest run through the same main Handler as the results and are queued
        // earlier, so they always come before onResponse or onError.
        HttpClientHolder.runOnMain(() -> {
            callback.onStart(id);
            callback.onRequest(sent, id);
        });
        Call newCall = HttpClientHolder.getClient().newCall(sent);
        // The Call is tracked before enqueue, so cancelTag can reach it while it is still waiting
        // in OkHttp's queue.
        HttpClientHolder.getInstance().track(newCall);
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, () -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A Call cancelled before its response arrives is untracked here, and no
                    // callback method runs.
                    if (call.isCanceled()) {
                        HttpClientHolder.getInstance().untrack(call);
                        return;
                    }
                    if (!callback.validateResponse(response, id)) {
                        // For example, a 404 reply with the default validateResponse becomes an
                        // IOException naming code 404.
                        IOException e = new IOException("request failed, response code " + response.code());
                        deliver(call, () -> callback.onError(call, e, id));
                        return;
                    }
                    final T result = callback.parseResponse(response, id);
                    deliver(call, () -> callback.onResponse(result, id));
                } catch (Exception e) {
                    deliver(call, () -> callback.onError(call, e, id));
                } finally {
                    // The response is closed after parsing, so parseResponse must read everything
                    // it needs and must not return the open body stream.
                    response.close();
                }
            }
        });
    }

    /** Runs task on the main thread unless the call has been cancelled by then. */
    private static void deliver(final Call call, final Runnable task) {
        HttpClientHolder.runOnMain(() -> {
            // The cancel check runs on the main thread, so a Call cancelled after its result was
            // posted but before it ran still reports nothing.
            HttpClientHolder.getInstance().untrack(call);
            if (!call.isCanceled()) {
                task.run();
            }
        });
    }

    /** Reports the bytes written of a body to onProgress, at most once per whole percent. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final ResponseCallback<?> callback;
        private final int id;

        ProgressBody(RequestBody delegate, ResponseCallback<?> callback, int id) {
            this.delegate = delegate;
            this.callback = callback;
            this.id = id;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // When the body length is unknown (-1), total is not positive and no progress is
            // reported.
            final long total = contentLength();
            ForwardingSink counting = new ForwardingSink(sink) {
                long written;
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        // For example, 512 of 2048 bytes written gives 25; progress is reported
                        // only when this whole-percent value changes.
                        final int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            HttpClientHolder.runOnMain(() -> callback.onProgress(percent / 100f, total, id));
                        }
                    }
                }
            };
            // The delegate writes into a buffer over the counting sink, and flush pushes the last
            // buffered bytes through it, so the final 100% is reported.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
