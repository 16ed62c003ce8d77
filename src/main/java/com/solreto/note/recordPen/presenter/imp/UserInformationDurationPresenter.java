/*
 * Fetches the user's profile, offline time length and membership data. Each method sends token,
 * uid and language, and the serialNum key is added only while RecordPenService reports a
 * connection. The built map goes to doPostParamsNoLang with a BaseModel TypeToken, baseView and
 * the requestId. A logged-in user is required, since getLoginModel() is never null-checked.
 */
package com.solreto.note.recordPen.presenter.imp;

import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.AppRequest;
import com.solreto.note.core.ResultCallback;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.model.TimeLengthMode;
import com.solreto.note.recordPen.model.UserInfoDurationMode;
import com.solreto.note.recordPen.model.UserMembershipInfo;
import com.solreto.note.recordPen.presenter.IUserInformationDurationPresenter;
import com.solreto.note.recordPen.service.RecordPenService;

import java.lang.reflect.Type;
import java.util.HashMap;

import api.ApiConfig;
import app.util.CommonUtil;
import app.util.PrefsHelper;

public class UserInformationDurationPresenter extends AppRequest implements IUserInformationDurationPresenter {
    /**
     * Package-private and not final, unlike the callback fields of the sibling presenters.
     */
    ResultCallback baseView;

    public UserInformationDurationPresenter(ResultCallback baseView) {
        super(baseView);
        this.baseView = baseView;
    }

    @Override
    public void getUserInfo(int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // The reply payload is typed as UserInfoDurationMode.
        Type type = new TypeToken<BaseModel<UserInfoDurationMode>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("lang", language);
        // the pen's serial number is only sent while it is connected
        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
            map.put("serialNum", getBleSerialNum());
        }
        doPostParamsNoLang(type, ApiConfig.USER_INFO, map, baseView, requestId);
    }

    @Override
    public void getUserOfflineTimeLength(int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<TimeLengthMode>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("lang", language);
        // Unlike getUserInfo, the phone's device id is always sent, whether or not the pen is
        // connected.
        map.put("deviceSerial", String.valueOf(CommonUtil.getDeviceId()));
        // Checking getInstance() for null first keeps isConnected() from being called on a missing
        // service.
        if (RecordPenService.getInstance() != null && RecordPenService.getInstance().isConnected()) {
            map.put("serialNum", getBleSerialNum());
        }
        doPostParamsNoLang(type, ApiConfig.USER_OFFLINE_TIME_LENGTH, map, baseView, requestId);
    }

    @Override
    public void queryUserInfo(int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        Type type = new TypeToken<BaseModel<UserMembershipInfo>>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", getLoginModel().getToken());
        map.put("uid", getLoginModel().getUid());
        map.put("lang", language);
        // Only credentials and language are posted, with no pen or phone identifiers, and the
        // reply is typed as UserMembershipInfo.
        doPostParamsNoLang(type, ApiConfig.QUERY_USER_INFO, map, baseView, requestId);
    }
}
