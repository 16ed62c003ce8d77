/*
 * Response callback that reads the body, logs it, and deserializes it with Gson into a
 * BaseListModel of the given Type. It returns the model only when the status fields mark success
 * and the data list is present; every other case yields null. Progress, start and request events
 * go to the parent, and errors are only printed.
 */
package net.melsatia;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solreto.note.core.model.BaseListModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import app.util.Logger;
import http.ResponseCallback;

public abstract class BaseListCallback extends ResponseCallback {

    public Type type;

    public BaseListCallback(Type type) {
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
        // Every response is accepted here, so the status is judged only in parseResponse.
        return true;
    }

    @Override
    public BaseListModel parseResponse(Response response, int id) {
        try {

            // The whole body is read into a string in one pass.
            String json = response.body().string();
            Logger.info(json);
            BaseListModel listModel = (BaseListModel) new Gson().fromJson(json, type);
            // Success means result 1, status 1, or status 0; for example, status 0 with a null
            // data list still returns null.
            if (listModel.getResult() == 1 || listModel.getStatus() == 1 || listModel.getStatus() == 0) {
                ArrayList<Object> list = listModel.getData();
                if (list != null) {
                    return listModel;
                }

            } else if (response.code() == 403) {
                Logger.info("JSONCallBackLIST");

                return null;

            } else if (!TextUtils.isEmpty(listModel.getMessage())) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onSuccess(BaseListModel response, int id) {
    }
}
