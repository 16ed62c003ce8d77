/*
 * Sends user feedback and manages pen bindings. Every method reads the token and uid from
 * getLoginModel() without a null check, so a logged-in user is required. Each adds the stored
 * language, then hands the map, a BaseModel TypeToken, baseView and the requestId to
 * doPostParamsNoLang.
 */
package com.solreto.note.recordPen.presenter.imp;

import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.AllBindDevice;
import com.solreto.note.recordPen.newUI.bean.RemoveBindBean;
import com.solreto.note.recordPen.presenter.IRecordPenPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import api.ApiConfig;
import app.util.PrefsHelper;

public class RecordPenPresenter extends AppRequest implements IRecordPenPresenter {
    /**
     * Callback given to each request; the same object is also passed to the AppRequest
     * constructor.
     */
    private final ResultCallback baseView;

    public RecordPenPresenter(ResultCallback baseView) {
        super(baseView);
        this.baseView = baseView;
    }

    @Override
    public void userFeedback(int requestId, String feedbackContent, String feedbackType, String email) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // A raw BaseModel type, so no payload class is declared for the feedback reply.
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        //用户id
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        params.put("feedbackContent", feedbackContent);
        params.put("feedbackType", feedbackType);
        // The email argument is sent under the key contact.
        params.put("contact", email);
        doPostParamsNoLang(type, ApiConfig.USER_FEEDBACK, params, baseView, requestId);
    }

    @Override
    public void getAllBindDevice(int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // The reply payload is typed as a list of AllBindDevice entries.
        Type type = new TypeToken<BaseModel<ArrayList<AllBindDevice>>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("lang", language);
        doPostParamsNoLang(type, ApiConfig.ALL_BIND_DEVICE, map, baseView, requestId);
    }

    @Override
    public void removeBinding(int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<RemoveBindBean>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("lang", language);
        doPostParamsNoLang(type, ApiConfig.REMOVE_BINDING, map, baseView, requestId);
    }
}
