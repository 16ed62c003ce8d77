/*
 * Loads language descriptors from JSON. Two helpers each parse one bundled asset into a single
 * model. getCurrentLangMode parses the shared translation list held by BltContant and picks the
 * entry matching the language saved in preferences.
 */
package com.solreto.note.recordPen.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AskApplication;
import com.solreto.note.translate.model.BaiduLanModel;
import com.solreto.note.translate.model.BltContant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.util.PrefsHelper;

public class LangSpUtil {


    public static BaiduLanModel createEnglishMode(Context context) {

        // Reads only the bundled asset; a new Gson is created on each call and no preference is
        // consulted.
        String englishLang = BltContant.getAssetsJsonStr("english_language.json", context);

        return new Gson().fromJson(englishLang, BaiduLanModel.class);

    }

    public static BaiduLanModel createZhMode(Context context) {

        String zhLang = BltContant.getAssetsJsonStr("zh_language.json", context);

        return new Gson().fromJson(zhLang, BaiduLanModel.class);
    }

    public static BaiduLanModel getCurrentLangMode(Context context) {
        // Loads the shared language JSON lazily on first use.
        if (BltContant.JSON_TRANSLATION == null) {
            BltContant.initLang(AskApplication.getInstance());
        }
        String typeData = BltContant.JSON_TRANSLATION;
        Type type = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        ArrayList<BaiduLanModel> baiduLangModels = new Gson().fromJson(typeData, type);
        String language = PrefsHelper.getString("askSpName", "defaultLanguage");
        // An empty or absent saved language falls back to "en_US".
        if (TextUtils.isEmpty(language)) {
            language = "en_US";
        }
        if (baiduLangModels != null) {
            // The first entry whose system-language code equals the saved one wins. Null is
            // returned when nothing matches or the JSON parsed to null.
            for (int i = 0; i < baiduLangModels.size(); i++) {
                BaiduLanModel baiduLangModel = baiduLangModels.get(i);
                if (TextUtils.equals(language, baiduLangModel.getSysLang())) {
                    return baiduLangModel;
                }
            }
        }
        return null;
    }

}
