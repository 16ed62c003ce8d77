/*
 * Provides a base for request classes that send GET and POST calls through the shared HTTP client
 * and deliver single BaseModel replies or list replies to the callback passed to each method,
 * along with a requestId. Most helpers tag the request with the listener given to the constructor;
 * methods without NoLang or NoLong in their names append the stored defaultLanguage to the url
 * first. Parsed objects arrive in onResponse, are cast to BaseModel, BaseListModel or ArrayList
 * and routed to a handler that chooses the outcome call. The login and user models are read and
 * written in the "askSpName" preferences file under the same keys AppRequest uses.
 */
package com.solreto.note.core;

import com.solreto.note.AskApplication;
import com.solreto.note.core.model.BaseListModel;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.user.model.UserModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import app.util.Logger;
import app.util.PrefsHelper;
import net.melsatia.BaseListCallback;
import net.melsatia.BaseModelCallback;
import net.melsatia.HandlerListCallback;
import http.HttpClientHolder;

public abstract class BaseRequest {
    /**
     * Simple name of the runtime subclass, computed per instance at construction.
     */
    protected String mTag = this.getClass().getSimpleName();
    /**
     * Used as the HTTP tag of every request except doGet, which tags with its url; outcomes go to
     * each method's callback parameter, which may be a different object.
     */
    protected ListResultCallback listCallback;


    public BaseRequest(ListResultCallback callback) {
        this.listCallback = callback;

    }

    /**
     * 获取登录信息
     *
     * @return
     */
    public LoginModel getLoginModel() {
        // Reads "askLoginModel"; the cast requires that key to hold a LoginModel.
        return (LoginModel) PrefsHelper.getObject(AskApplication.getInstance(), "askSpName", "askLoginModel");
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserModel getUserModel() {
        return (UserModel) PrefsHelper.getObject(AskApplication.getInstance(), "askSpName", "askUserModel");
    }

    /**
     * 设置登录参数信息
     *
     * @param loginModel
     */
    public void saveLoginModel(LoginModel loginModel) {
        // Shares the "askLoginModel" key and file with AppRequest, so either class reads what the
        // other saved.
        PrefsHelper.putObject(AskApplication.getInstance(), "askSpName", "askLoginModel", loginModel);
    }

    /**
     * 设置用户信息
     *
     * @param userModel
     */
    public void saveUserInfo(UserModel userModel) {
        // Shares "askUserModel" with AppRequest and getUserModel above.
        PrefsHelper.putObject(AskApplication.getInstance(), "askSpName", "askUserModel", userModel);
    }

    /**
     * get请求
     */
    public void doGet(final Type type, String url, final ResultCallback callback, final int requestId) {
        // Appends the stored language value verbatim, so the url must already end where that value
        // belongs; e.g. ".../info?lang=" plus "en" gives ".../info?lang=en".
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        // Tagged with the final url, language suffix included, not with listCallback.
        HttpClientHolder.get().url(url).tag(url).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                // Any non-null reply counts as success without checking result or status; only a
                // null reply gives onError.
                if (response != null) {
                    callback.onSuccess2(response, requestId);
                } else {
                    callback.onError(requestId);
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
     * Sends the caller's cookie string as the Cookie header, adds no language suffix and writes no
     * request log.
     */
    public void doGetListNoLongHeaderParams(Type type, String url, HashMap<String, Object> params, String cookie, final ListResultCallback callback, final int requestId) {
        HttpClientHolder.get().url(url).addHeader("Cookie", cookie)
                .params(params).tag(listCallback).build().execute(new BaseListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseListModel response, int id) {
                // A non-null list model goes to onListSuccess whatever it contains; a null one
                // gives onListFailure rather than onError.
                if (response != null) {
                    callback.onListSuccess(requestId, response);
                } else {

                    callback.onListFailure(requestId);
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseListModel) o, id);
            }
        });
    }

    public void doGetListNoLongParams(Type type, String url, HashMap<String, Object> params, final ListResultCallback callback, final int requestId) {
        // Sends a fixed Cookie header string instead of a caller-supplied one; otherwise identical
        // to doGetListNoLongHeaderParams.
        HttpClientHolder.get().url(url).addHeader("Cookie", "lang=en_US;token=YOUR_TOKEN;uid=YOUR_UID;wkwebview=1")
                .params(params).tag(listCallback).build().execute(new BaseListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseListModel response, int id) {
                if (response != null) {
                    callback.onListSuccess(requestId, response);
                } else {
                    callback.onListFailure(requestId);
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseListModel) o, id);
            }
        });
    }

    public void doGetList(final Type type, String url, final ListResultCallback callback, final int requestId) {
        // Same verbatim language suffix as doGet.
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        // Sends no params, so everything the server needs must already be in the url.
        HttpClientHolder.get().url(url).tag(listCallback).build().execute(new BaseListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseListModel response, int id) {
                // Null handling matches doGetListNoLongHeaderParams: onListFailure, not onError.
                if (response != null) {
                    callback.onListSuccess(requestId, response);
                } else {
                    callback.onListFailure(requestId);
                }
                super.onSuccess(response, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseListModel) o, id);
            }
        });
    }

    /**
     * get请求
     */
    public void doGetParams(Type type, String url, HashMap<String, Object> params, final ResultCallback callback, final int requestId) {
        // Same verbatim language suffix as doGet.
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        HttpClientHolder.get().url(url)
                .params(params).tag(listCallback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                // As in doGet, the result code is not checked; any non-null reply reaches
                // onSuccess2.
                if (response != null) {
                    callback.onSuccess2(response, requestId);
                } else {
                    callback.onError(requestId);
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
     * Sends a POST with no params, only the language-suffixed url.
     */
    public void doPost(final Type type, String url, final ResultCallback callback, final int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        Logger.debug("Request: " + url);
        HttpClientHolder.post().url(url)
                .tag(listCallback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                // A null reply gives onError; unlike the GET helpers, super.onSuccess is not
                // called after the outcome.
                if (response == null) {
                    callback.onError(requestId);
                } else if (response.getResult() == 1) {
                    callback.onSuccess2(response, requestId);
                } else {
                    callback.onFailure2(response.getResult(), response.getMessage(), requestId);
                }
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseModel) o, id);
            }
        });
    }

    public void doPostList(final Type type, String url, final ListResultCallback callback, final int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        Logger.debug("Request: " + url);
        HttpClientHolder.post().url(url)
                .tag(listCallback).build().execute(new BaseListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseListModel response, int id) {
                // As in doPost, super.onSuccess is not called; a null list model is logged and
                // gives onListFailure.
                if (response != null) {
                    callback.onListSuccess(requestId, response);
                } else {
                    Logger.debug("onRequestError");
                    callback.onListFailure(requestId);
                }
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseListModel) o, id);
            }
        });
    }

    /**
     * params must be non-null, since it is logged through toString() before sending.
     */
    public void doPostParams(Type type, String url, HashMap<String, Object> params, final ResultCallback callback, final int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        Logger.debug("Request: " + url + "  " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(listCallback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                // A null reply reaches no callback; success needs result or status equal to 1,
                // else onFailure2 gets the server's result code and message.
                if (response != null) {
                    if (response.getResult() == 1 || response.getStatus() == 1) {
                        callback.onSuccess2(response, requestId);
                    } else {
                        callback.onFailure2(response.getResult(), response.getMessage(), requestId);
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
     * Same reply handling as doPostParams, without the language suffix.
     */
    public void doPostParamsNoLang(Type type, String url, HashMap<String, Object> params, final ResultCallback callback, final int requestId) {
        Logger.debug("Request: " + url + "  " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(listCallback).build().execute(new BaseModelCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseModel response, int id) {
                if (response != null) {
                    if (response.getResult() == 1 || response.getStatus() == 1) {
                        callback.onSuccess2(response, requestId);
                    } else {
                        callback.onFailure2(response.getResult(), response.getMessage(), requestId);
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
     * No language suffix and no "lang" param; otherwise behaves like doPostListParams.
     */
    public void doPostListNoLangParams(Type type, String url, HashMap<String, Object> params, final ListResultCallback callback, final int requestId) {
        Logger.debug("Request: " + url + " " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(listCallback).build().execute(new BaseListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseListModel response, int id) {
                if (response != null) {
                    callback.onListSuccess(requestId, response);
                } else {
                    Logger.debug("onRequestError");
                    callback.onListFailure(requestId);
                }
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseListModel) o, id);
            }
        });
    }


    public void doPostListParams(Type type, String url, HashMap<String, Object> params, final ListResultCallback callback, final int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        // Also puts the language value into the caller's params map under "lang", so the map must
        // be mutable and keeps that entry after the call; the value ends up both in the url and in
        // params.
        params.put("lang", PrefsHelper.getString("askSpName", "defaultLanguage"));
        Logger.debug("Request: " + url + " " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(listCallback).build().execute(new BaseListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onSuccess(BaseListModel response, int id) {
                // super.onSuccess is not called here either; a null model logs and gives
                // onListFailure.
                if (response != null) {
                    callback.onListSuccess(requestId, response);
                } else {
                    Logger.debug("onRequestError");
                    callback.onListFailure(requestId);
                }
            }

            @Override
            public void onResponse(Object o, int id) {
                onSuccess((BaseListModel) o, id);
            }
        });
    }

    public void doPostListNoModel(final Type type, String url, final ListResultCallback callback, final int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        Logger.debug("Request: " + url);
        HttpClientHolder.post().url(url)
                .tag(listCallback).build().execute(new HandlerListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            @Override
            public void onResponse(Object response, int id) {
                onListResult((ArrayList) response, id);
            }

            // A helper of the anonymous callback, not an override; onArrayListSuccess receives no
            // requestId, so a listener with several pending list requests cannot tell which one
            // answered, though failures still carry the id.
            public void onListResult(ArrayList response, int id) {
                if (response != null) {
                    callback.onArrayListSuccess(response);
                } else {
                    Logger.debug("onRequestError");
                    callback.onListFailure(requestId);
                }
            }
        });
    }


    public void doPostListNoModelParams(final Type type, String url, HashMap<String, Object> params, final ListResultCallback callback, final int requestId) {
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        url = url + language;
        Logger.debug("Request: " + url + " " + params.toString());
        HttpClientHolder.post().url(url)
                .params(params)
                .tag(listCallback).build().execute(new HandlerListCallback(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callback.onError(requestId);
            }

            // Same null handling as doPostListNoModel; the cast in onResponse below requires the
            // parsed object to be an ArrayList.
            public void onListResult(ArrayList response, int id) {
                if (response != null) {
                    callback.onArrayListSuccess(response);
                } else {
                    Logger.debug("onRequestError");
                    callback.onListFailure(requestId);
                }
            }

            @Override
            public void onResponse(Object s, int id) {
                onListResult((ArrayList) s, id);
            }
        });
    }






}
