/*
 * Response callback that deserializes the body straight into an ArrayList of the given Type. Both
 * onError and parseResponse send message 1 to a Handler, and its handleMessage calls onResult. The
 * Handler is built with Android's no-argument constructor, so it binds to the Looper of the thread
 * that creates the callback. That thread must have a Looper.
 */
package net.melsatia;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import app.util.Logger;
import http.ResponseCallback;

public abstract class HandlerListCallback extends ResponseCallback {

    public Type type = null;

    public HandlerListCallback(Type type) {
        this.type = type;
    }

    @Override
    public void onProgress(float progress, long total, int id) {
        super.onProgress(progress, total, id);
    }

    @Override
    public void onStart(int id) {
        super.onStart(id);

    }

    @Override
    public void onRequest(okhttp3.Request request, int id) {
        super.onRequest(request, id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Sent before the stack trace is printed, so onResult runs for failures too.
        handler.sendEmptyMessage(1);
        e.printStackTrace();
    }

    @Override
    public boolean validateResponse(Response response, int id) {
        return true;
    }

    @Override
    public ArrayList parseResponse(Response response, int id) {
        // Sent before parsing, so onResult runs whether or not parsing succeeds.
        handler.sendEmptyMessage(1);
        try {
            String json = response.body().string();
            Logger.info(json);
            return (ArrayList) new Gson().fromJson(json, type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步完成
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message calls onResult, whatever its what value.
            onResult();
            super.handleMessage(msg);
        }
    };

    /**
     * 处理结果
     */
    public final void onResult() {

    }

}
