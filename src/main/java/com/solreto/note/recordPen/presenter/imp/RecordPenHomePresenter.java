/*
 * Posts the app-update and firmware-update checks for the home screen. Each builds a map with the
 * user's token and uid plus the stored language, then passes the map, a BaseModel TypeToken and
 * the requestId to doPostParamsNoLang, with baseView as the callback.
 */
package com.solreto.note.recordPen.presenter.imp;

import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.AppUpdateMode;
import com.solreto.note.recordPen.model.FirmwareUpdateMode;
import com.solreto.note.recordPen.presenter.IRecordPenHomePresenter;
import com.solreto.note.recordPen.service.RecordPenService;

import java.lang.reflect.Type;
import java.util.HashMap;

import api.ApiConfig;
import app.util.PrefsHelper;

public class RecordPenHomePresenter extends AppRequest implements IRecordPenHomePresenter {
    private ResultCallback baseView;

    public RecordPenHomePresenter(ResultCallback baseView) {
        super(baseView);
        this.baseView = baseView;
    }

    @Override
    public void checkAppUpdate(int requestId, long versionCode) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<AppUpdateMode>>() {
        }.getType();
        HashMap<String, Object> params = new HashMap<>();
        //app版本号
        params.put("versionCode", String.valueOf(versionCode));
        //用户id
        params.put("token", getLoginModel().getToken());
        params.put("uid", getLoginModel().getUid());
        params.put("lang", language);
        // appType is the text "Android" here, not the "1" used by the purchase requests.
        params.put("appType", "Android");
        doPostParamsNoLang(type, ApiConfig.CHECK_APP_UPDATE, params, baseView, requestId);
    }

    @Override
    public void checkFirmwareUpdate(int requestId, String versionCode) {
        // The RecordPenService singleton's isEncrypt flag becomes serialType 1 or 0; getInstance()
        // is not null-checked here.
        int isEncrypt = RecordPenService.getInstance().isEncrypt ? 1 : 0;
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        String serialNum = getBleSerialNum();
        Type type = new TypeToken<BaseModel<FirmwareUpdateMode>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        // versionCode arrives as a String, while checkAppUpdate converts a long with
        // String.valueOf.
        map.put("versionCode", versionCode);
        //用户id
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("lang", language);
        // The serial is put exactly as getBleSerialNum() returns it, with no emptiness check.
        map.put("serialNum", serialNum);
        map.put("serialType", isEncrypt);
        doPostParamsNoLang(type, ApiConfig.CHECK_FIRMWARE_UPDATE, map, baseView, requestId);
    }

}
