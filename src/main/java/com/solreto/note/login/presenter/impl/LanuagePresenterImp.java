/*
 * Serves the language list from a fixed JSON text held in the class rather than from a network
 * call. getLanguage parses that text with Gson into a BaseListModel of LanguageModel and hands it
 * straight to the ListResultCallback given to the constructor. The callback therefore runs
 * synchronously on the caller's thread, with the same eleven entries on every call.
 */
package com.solreto.note.login.presenter.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.core.BaseRequest;
import com.solreto.note.core.ListResultCallback;
import com.solreto.note.core.model.BaseListModel;
import com.solreto.note.user.model.LanguageModel;
import com.solreto.note.user.presenter.ILanguagePresenter;

import java.lang.reflect.Type;

public class LanuagePresenterImp extends BaseRequest implements ILanguagePresenter {

    /**
     * Fixed response body in the same shape as a list reply: a data array of eleven entries, each
     * with a code such as zh_CN or ar_SA and a display name, plus message and result 1. Entries
     * must keep the code and lang keys for Gson to fill LanguageModel.
     */
    private String local = "{\n" +
            "    \"data\": [\n" +
            "        {\n" +
            "            \"code\": \"zh_CN\",\n" +
            "            \"lang\": \"中文\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"zh_TW\",\n" +
            "            \"lang\": \"繁体中文\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"en_US\",\n" +
            "            \"lang\": \"英文\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"fr_FR\",\n" +
            "            \"lang\": \"法语\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"ru_RU\",\n" +
            "            \"lang\": \"俄语\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"th_TH\",\n" +
            "            \"lang\": \"泰语\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"ja_JP\",\n" +
            "            \"lang\": \"日语\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"ko_KR\",\n" +
            "            \"lang\": \"韩语\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"de_DE\",\n" +
            "            \"lang\": \"德语\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"es_ES\",\n" +
            "            \"lang\": \"西班牙语\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"code\": \"ar_SA\",\n" +
            "            \"lang\": \"阿拉伯语\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"message\": \"操作成功\",\n" +
            "    \"result\": 1\n" +
            "}";

    private ListResultCallback baseViewList;

    /**
     * The callback goes to BaseRequest and is also kept here, because getLanguage reports through
     * it directly rather than through a request.
     */
    public LanuagePresenterImp(ListResultCallback baseViewList) {
        super(baseViewList);
        this.baseViewList = baseViewList;
    }


    @Override
    public void getLanguage(int requestCode) {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
        // LanguageModel items instead of untyped maps.
        Type type=new TypeToken<BaseListModel<LanguageModel>>() {
        }.getType();
        Gson gson = new Gson();
        BaseListModel<LanguageModel> list = gson.fromJson(local, type);
        // Called before the method returns, with the requestCode passed in, so the caller can
        // match the reply to its request.
        baseViewList.onListSuccess(requestCode,list);
    }
}
