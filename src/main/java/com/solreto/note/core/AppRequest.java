/*
 * Provides a base for request classes that send GET and POST calls through the shared HTTP client
 * and turn each BaseModel reply into a call on a ResultCallback. Every request is tagged with the
 * callback given to the constructor, while outcomes go to the callback passed to each method
 * together with the caller's requestId. Parsing to the given Type happens in BaseModelCallback;
 * each onResponse casts the parsed object and routes it to onSuccess, which picks onSuccess2,
 * onFailure2 or onError. Login, user, membership and duration models are stored and read back as
 * objects in the "askSpName" preferences file.
 */
package com.solreto.note.core;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.solreto.note.AskApplication;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.model.GoogleInAppSubscribeResult;
import com.solreto.note.recordPen.model.UserInfoDurationMode;
import com.solreto.note.recordPen.model.UserMembershipInfo;
import com.solreto.note.recordPen.newUI.bean.MyBluetoothDevice;
import com.solreto.note.user.model.UserModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;

import app.util.Logger;
import app.util.PrefsHelper;
import net.melsatia.BaseModelCallback;
import http.HttpClientHolder;
import request.PostRequest;

public abstract class AppRequest {
    /**
     * Simple name of the runtime subclass, computed per instance, so a subclass gets its own name
     * rather than AppRequest's.
     */
    protected String mTag = this.getClass().getSimpleName();
    /**
     * In this class it serves only as the HTTP tag of every request; outcomes go to the
     * resultCallback parameter of each method, which may be a different object.
     */
    protected ResultCallback callback;


    public AppRequest(ResultCallback callback) {
        this.callback = callback;

    }

    /**
     * 获取登录信息
     *
     * @return
     */
    public LoginModel getLoginModel() {
        // Reads the object saved by saveLoginModel under "askLoginModel"; the cast requires that
        // key to hold a LoginModel.
        return (LoginModel) PrefsHelper.getObject(AskApplication.getInstance(), "askSpName", "askLoginModel");
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserModel getUserModel() {
        // Reads the object saved by saveUserInfo under "askUserModel"; the cast requires a
        // UserModel there.
        return (UserModel) PrefsHelper.getObject(AskApplication.getInstance(), "askSpName", "askUserModel");
    }

    /**
     * 设置登录参数信息
     *
     * @param loginModel
     */
    public void saveLoginModel(LoginModel loginModel) {
        PrefsHelper.putObject(AskApplication.getInstance(), "askSpName", "askLoginModel", loginModel);
    }

    /**
     * Membership info and duration model live under their own keys in the same preferences file
     * and are read back by the matching getters below.
     */
    public void saveInfoMembership(UserMembershipInfo infoMembership) {
        PrefsHelper.putObject(AskApplication.getInstance(), "askSpName", "userInfoMembership", infoMembership);
    }
    public void saveInfoAndTimeLength(UserInfoDurationMode model){
        PrefsHelper.putObject(AskApplication.getInstance(),"askSpName","userInfoTimeLength",model);
    }

    public UserMembershipInfo getInfoMembership() {
        // The cast requires "userInfoMembership" to hold what saveInfoMembership wrote.
        return  (UserMembershipInfo) PrefsHelper.getObject(AskApplication.getInstance(), "askSpName", "userInfoMembership");
    }
    public UserInfoDurationMode getInfoAndTimeLength(){
        return (UserInfoDurationMode) PrefsHelper.getObject(AskApplication.getInstance(),"askSpName","userInfoTimeLength");
    }

    /**
     * 设置用户信息
     *
     * @param userModel
     */
    public void saveUserInfo(UserModel userModel) {
        PrefsHelper.putObject(AskApplication.getInstance(), "askSpName", "askUserModel", userModel);
    }

    /**
     * get请求
     */
    public void doGetParamsNoLang(Type type, String url, HashMap<String, Object> params, final ResultCallback resultCallback, final int requestId) {
        // params must be non-null, because it is logged through toString() before the request is
        // built.
        Logger.debug("Request: " + url + " " + params.toString());
        // Unlike doPostParams, the url is used as given, with no language suffix.
        HttpClientHolder.get().url(url)
                .params(params).tag(callback).build().execute(new BaseModelCallback(type) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        resultCallback.onError(requestId);
                    }

                    @Override
                    public void onSuccess(BaseModel response, int id) {
                        // Any result other than -1 counts as success here, so 0 or 2 reach
                        // onSuccess2 just like 1, whereas the POST helpers below require result or
                        // status to equal 1.
                        if (response != null && (response.getResult() != -1)) {
                                    if (response.getResult() != -1) {
                                        resultCallback.onSuccess2(response, requestId);
                                    } else {
                                        resultCallback.onFailure2(id, response.getMessage(), requestId);
                                    }
                        } else {
                                // For a null reply or result -1, a non-blank message goes to
                                // onFailure2 with the client's call id as the error code, and
                                // anything else gives onError; e.g. result -1 with message "  "
                                // trims to empty and yields onError.
                                if (response != null && response.getMessage() != null && !"".equals(response.getMessage().trim())) {
                                    resultCallback.onFailure2(id,response.getMessage(),requestId);
                                }else{
                                    resultCallback.onError(requestId);
                                }
                        }
                        // The base callback's onSuccess runs only after the result callback has
                        // been notified.
                        super.onSuccess(response, id);
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        // The client hands over the object parsed to the given Type; it is cast to
                        // BaseModel and routed into onSuccess above.
                        onSuccess((BaseModel) o, id);
                    }
                });
    }

    /**
     * The tag argument is not the HTTP tag: it is attached to a successful response through
     * setTag, so the receiver can read it back from the model.
     */
    public void doPost(Type type, String url, HashMap<String, Object> params,final Object tag,final ResultCallback resultCallback, final int requestId) {
        Logger.debug("Request: " + url + "  " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(callback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                resultCallback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                // A null reply triggers no result callback at all, so the caller hears neither
                // success nor error.
                if (response != null) {
                    // Success when either result or status equals 1; otherwise onFailure2 carries
                    // the server's result code and message.
                    if (response.getResult() == 1 || response.getStatus() == 1) {
                        response.setTag(tag);
                        resultCallback.onSuccess2(response, requestId);
                    } else {
                        resultCallback.onFailure2(response.getResult(), response.getMessage(), requestId);
                    }
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseModel) o, id);
            }
        });
    }

    public void doPostFile(Type type, String url, String filePath, HashMap<String, Object> params, final ResultCallback resultCallback, final int requestId) {
        Logger.debug(url + "    " + params.toString());
        PostRequest post = HttpClientHolder.post().url(url).params(params);
        // The file goes out as form part "file" only when the path is non-empty and the file
        // exists; otherwise the request is sent with params alone and no error is reported.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                post.addFile("file", file.getName(), file);
            }
        }
        post.tag(callback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                resultCallback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                // Reply handling matches doGetParamsNoLang: any result other than -1 succeeds, and
                // a null or -1 reply falls to onFailure2 or onError by its message.
                if (response != null && (response.getResult() != -1)) {
                    if (response.getResult() != -1) {
                        resultCallback.onSuccess2(response, requestId);
                    } else {
                        resultCallback.onFailure2(id, response.getMessage(), requestId);
                    }
                } else {
                    if (response != null && response.getMessage() != null && !"".equals(response.getMessage().trim())) {
                        resultCallback.onFailure2(id,response.getMessage(),requestId);
                    }else{
                        resultCallback.onError(requestId);
                    }
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseModel) o, id);
            }
        });
    }

    public void doPostParams(Type type, String url, HashMap<String, Object> params, final ResultCallback resultCallback, final int requestId) {
        // Appends the stored defaultLanguage value verbatim with no separator, so the url must
        // already end where that value belongs; e.g. ".../list?lang=" plus "en" gives
        // ".../list?lang=en".
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        Logger.debug("Request: " + url + "  " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(callback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                resultCallback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                // A null reply reaches no result callback; otherwise result or status equal to 1
                // means success.
                if (response != null) {
                    if (response.getResult() == 1 || response.getStatus() == 1) {
                        resultCallback.onSuccess2(response, requestId);
                    } else {
                        resultCallback.onFailure2(response.getResult(), response.getMessage(), requestId);
                    }
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseModel) o, id);
            }
        });
    }
    public void doPostParamsGooglePay(Type type, String url, HashMap<String, Object> params, final ResultCallback resultCallback, final int requestId, final Purchase purchase) {
        Logger.debug("Request: " + url + "  " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(callback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                resultCallback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                if (response != null) {
                    // The data is a GooglePayResult (recharges) or a GoogleInAppSubscribeResult
                    // (membership), as the given type says; either gets the purchase.
                    if (response.getResult() == 1 || response.getStatus() == 1) {
                        // Any data that is not a GooglePayResult is cast to
                        // GoogleInAppSubscribeResult, so the Type must parse to one of the two or
                        // this throws ClassCastException; the purchase is set before onSuccess2 so
                        // the receiver finds it on the data.
                        if (response.getData() instanceof com.solreto.note.recordPen.model.GooglePayResult) ((com.solreto.note.recordPen.model.GooglePayResult) response.getData()).setPurchase(purchase); else ((GoogleInAppSubscribeResult)response.getData()).setPurchase(purchase);
                        resultCallback.onSuccess2(response, requestId);
                    } else {
                        resultCallback.onFailure2(response.getResult(), response.getMessage(), requestId);
                    }
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseModel) o, id);
            }
        });
    }
    /**
     * Same reply handling as doPostParams, but the url is sent without the language suffix.
     */
    public void doPostParamsNoLang(Type type, String url, HashMap<String, Object> params, final ResultCallback resultCallback, final int requestId) {
        Logger.debug("Request: " + url + "  " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(callback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                resultCallback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                if (response != null) {
                    if (response.getResult() == 1 || response.getStatus() == 1) {
                        resultCallback.onSuccess2(response, requestId);
                    } else {
                        resultCallback.onFailure2(response.getResult(), response.getMessage(), requestId);
                    }
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseModel) o, id);
            }
        });
    }




    public String getBleSerialNum() {

        // Reads the device saved under "SP_LOCAL_CONNECT_DEVICE_INFO" and returns its IMEI value.
        MyBluetoothDevice bluetoothDevice = (MyBluetoothDevice) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "SP_LOCAL_CONNECT_DEVICE_INFO");
        if(bluetoothDevice!=null){
            return bluetoothDevice.getImei();
        }

        // With no stored device the result is an empty string rather than null.
        return "";
    }


}
