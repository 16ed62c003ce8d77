/*
 * Response callback that reads and logs the body with its HTTP code. It deserializes the body with
 * Gson into a BaseModel of the given Type and returns it without checking any status field. It
 * yields null when reading fails or Gson produces nothing.
 */
package net.melsatia;

import com.google.gson.Gson;
import com.solreto.note.core.model.BaseModel;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import app.util.Logger;
import http.ResponseCallback;

public abstract class BaseModelCallback extends ResponseCallback {

    public Type type;

    public BaseModelCallback(Type type) {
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
        e.printStackTrace();
    }

    @Override
    public boolean validateResponse(Response response, int id) {
        // Every response is accepted, so non-2xx bodies are parsed too.
        return true;
    }

    @Override
    public BaseModel parseResponse(Response response, int id) {
        try {

            String json = response.body().string();
            Logger.debug(json + "    " + response.code());
            BaseModel baseModel = (BaseModel) new Gson().fromJson(json, type);
            // Gson returns null for an empty body, and that case falls through to the null return
            // below.
            if (baseModel != null) {
                return baseModel;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
    public void onSuccess(BaseModel response, int id) {
    }
}
