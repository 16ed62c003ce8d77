/*
 * Declares the listener that request helpers notify: onError when no usable reply arrives,
 * onFailure2 for a rejected result with its code and message, and onSuccess2 for an accepted
 * model.
 */
package com.solreto.note.core;

import com.solreto.note.core.model.BaseModel;

public interface ResultCallback {

    /**
     * 网络请求失败，无数据
     */
    void onError(int requestId);

    void onFinish2();

    /**
     * 返回的状态不正确，但是有数据
     */
    void onFailure2(int errorCode, String msg, int requestId);


    void onSuccess2(BaseModel response, int requestId);

    /**
     * 根据错误码获取错误信息
     *
     * @param errorType
     * @return
     */
    public abstract String getErrorMessage(int errorType);
}
