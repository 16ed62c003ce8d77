/*
 * Extends ResultCallback with outcomes for list requests: a parsed list model, a null result, or a
 * raw list.
 */
package com.solreto.note.core;

import com.solreto.note.core.model.BaseListModel;

import java.util.ArrayList;

public interface ListResultCallback extends ResultCallback {

    /**
     * 返回的状态正确，有数据
     */
    void onListSuccess(int requestId, BaseListModel response);

    /**
     * 返回数据为空
     */
    void onListFailure(int requestId);
    /**
     * Gets a raw parsed list with no requestId attached.
     */
    void onArrayListSuccess(ArrayList response);
}
