/*
 * Requests paged history of consumption, recharges and VIP records for the logged-in user. Each
 * method sends the token, uid, saved language and page number with the caller's action code, and
 * the reply comes back through the ResultCallback given to the constructor, parsed into the bean
 * type chosen per method.
 */
package com.solreto.note.recordPen.presenter.imp;

import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.newUI.bean.RechargeRecordBean;
import com.solreto.note.recordPen.newUI.bean.ResumeRecordBean;
import com.solreto.note.recordPen.newUI.bean.VIPRecordBean;
import com.solreto.note.recordPen.presenter.IConsumePresenter;

import java.lang.reflect.Type;
import java.util.HashMap;

import app.util.PrefsHelper;
import api.ApiConfig;

public class ConsumePresenter extends AppRequest implements IConsumePresenter {

    /**
     * The same callback is also given to super and is passed to each request helper along with the
     * action code.
     */
    private final ResultCallback baseView;

    public ConsumePresenter(ResultCallback callback) {
            super(callback);
        this.baseView = callback;
    }

    @Override
    public void consumeRecord(int action, int mCurrentPage, int pageMax) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type=new TypeToken<BaseModel<ResumeRecordBean>>(){}.getType();
        HashMap<String,Object>params=new HashMap<>();
        params.put("token",getLoginModel().getToken());
        params.put("uid",getLoginModel().getUid());
        params.put("lang", language);
        // The page number is sent as text; page 3, for example, becomes "3".
        params.put("pageNum", String.valueOf(mCurrentPage));

        doPostParamsNoLang(type, ApiConfig.CONSUME_RECORD,params,baseView,action);

    }

    @Override
    public void rechargeRecord(int action, int mCurrentPage) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type=new TypeToken<BaseModel<RechargeRecordBean>>(){}.getType();
        HashMap<String,Object>params=new HashMap<>();
        params.put("token",getLoginModel().getToken());
        params.put("uid",getLoginModel().getUid());
        params.put("lang", language);
        params.put("pageNum", String.valueOf(mCurrentPage));

        // Recharge history uses the same fields as consumeRecord, only a different endpoint and
        // reply bean.
        doPostParamsNoLang(type,ApiConfig.RECHARGE_RECORD,params,baseView,action);
    }

    @Override
    public void vipRecord(int action, int mCurrentPage) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type=new TypeToken<BaseModel<VIPRecordBean>>(){}.getType();
        HashMap<String,Object>params=new HashMap<>();
        params.put("token",getLoginModel().getToken());
        params.put("uid",getLoginModel().getUid());
        params.put("lang", language);
        params.put("pageNum", String.valueOf(mCurrentPage));

        // Unlike the other two methods, VIP history goes through the GET helper.
        doGetParamsNoLang(type,ApiConfig.VIP_RECORD,params,baseView,action);
    }
}
