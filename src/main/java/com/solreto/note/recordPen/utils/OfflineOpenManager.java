/*
 * Tracks which translation languages are usable offline and adjusts the saved language pair to
 * match. The eagerly created singleton filters the shared translation JSON down to languages
 * marked as offline-capable. Each query then checks, per language, the preference flag
 * "sp_offline_unzip_success" followed by its flag code, which records that the language's offline
 * resources were unzipped. openOfflineChangeLang rewrites the stored left and right translation
 * models so the pair points at unzipped languages where it can.
 */
package com.solreto.note.recordPen.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AskApplication;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.service.RecordPenService;
import com.solreto.note.translate.model.BltContant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.util.PrefsHelper;

public class OfflineOpenManager {

    /**
     * Built when the class loads, so the language JSON is parsed once. Unzip flags are read fresh
     * on every call, but the filtered list is never reloaded.
     */
    private static OfflineOpenManager manager = new OfflineOpenManager();
    /**
     * Holds the offline-capable languages in JSON order. That order decides which languages
     * openOfflineChangeLang picks first.
     */
    private ArrayList<TranslateLanModel> offlineLangData = new ArrayList<>();

    private OfflineOpenManager() {
        initLang();
    }


    public static OfflineOpenManager getInstance() {
        return manager;
    }

    private void initLang() {
        loadOfflineLang();
    }

    private void loadOfflineLang() {
        // Fills the list only while it is empty; entries are appended without checking for
        // duplicates.
        if (offlineLangData == null || offlineLangData.size() == 0) {
            ArrayList<TranslateLanModel> translateLanModels = new ArrayList<>();
            if (BltContant.JSON_TRANSLATION == null) {
                BltContant.initLang(AskApplication.getContext());
            }
            String typeData = BltContant.JSON_TRANSLATION;
            Type type = new TypeToken<ArrayList<TranslateLanModel>>() {
            }.getType();
            translateLanModels = new Gson().fromJson(typeData, type);
            // Keeps only models that report offline support.
            for (TranslateLanModel translateLanModel : translateLanModels) {
                if (translateLanModel.isSupportOffline()) {
                    this.offlineLangData.add(translateLanModel);
                }
            }
        }
    }

    public boolean canInitOfflineSdk() {
        // Reads a single global flag whose key is the per-language prefix followed by "config"; it
        // defaults to false.
        boolean configUnzipSuccess = PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_successconfig", false);
        return configUnzipSuccess;
    }

    public boolean canUsedOffline() {
        String tag = "askSpName";
        int count = 0;
        ArrayList<TranslateLanModel> canUsedOfflineData = new ArrayList<>();
        if (offlineLangData == null || offlineLangData.size() > 0) {
            for (int i = 0; i < offlineLangData.size(); i++) {
                TranslateLanModel translateLanModel = offlineLangData.get(i);
                // A language counts as usable once its unzip flag is true.
                boolean configUnzipSuccess = PrefsHelper.getBoolean(tag, "sp_offline_unzip_success" + translateLanModel.getFlagCode(), false);
                if (configUnzipSuccess) {
                    count++;
                    canUsedOfflineData.add(translateLanModel);
                }
            }
            // Translation needs a pair, so at least two unzipped languages are required. For
            // example, three offline languages with one unzipped give false.
            if (count >= 2) {
                return true;
            }
        }
        return false;
    }

    public int getCanUsedOfflineNumber() {
        String tag = "askSpName";
        int count = 0;
        ArrayList<TranslateLanModel> canUsedOfflineData = new ArrayList<>();
        if (offlineLangData == null || offlineLangData.size() > 0) {
            for (int i = 0; i < offlineLangData.size(); i++) {
                TranslateLanModel translateLanModel = offlineLangData.get(i);
                boolean configUnzipSuccess = PrefsHelper.getBoolean(tag, "sp_offline_unzip_success" + translateLanModel.getFlagCode(), false);
                if (configUnzipSuccess) {
                    count++;
                    canUsedOfflineData.add(translateLanModel);
                }
            }
        }
        // Runs the same scan as canUsedOffline but returns the raw count instead of the
        // two-or-more test.
        return count;
    }

    public void notifyService(boolean canOffline) {
        // The flag argument is not passed on; the service is only told that the offline state
        // changed.
        RecordPenService.notifyOfflineChanged();
    }

    public void openOfflineChangeLang() {
        String tag = "askSpName";
        ArrayList<TranslateLanModel> canUsedOfflineData = new ArrayList<>();
        if (offlineLangData == null || offlineLangData.size() > 0) {
            for (int i = 0; i < offlineLangData.size(); i++) {
                TranslateLanModel translateLanModel = offlineLangData.get(i);
                boolean configUnzipSuccess = PrefsHelper.getBoolean(tag, "sp_offline_unzip_success" + translateLanModel.getFlagCode(), false);
                if (configUnzipSuccess) {
                    canUsedOfflineData.add(translateLanModel);
                }
            }
        }
        // Nothing is changed when no language is unzipped.
        if (canUsedOfflineData.size() >= 1) {
            if (canUsedOfflineData.size() == 1) {
                // A single unzipped language becomes the left side; the stored right side is left
                // as it is.
                PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", canUsedOfflineData.get(0));
            } else {
                // With two or more unzipped languages, the stored pair is read back and each
                // side's unzip flag is checked. If both sides are unzipped, the pair is kept
                // unchanged.
                TranslateLanModel currentLeft = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
                TranslateLanModel currentRight = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
                boolean leftUnZip = PrefsHelper.getBoolean(tag, "sp_offline_unzip_success" + currentLeft.getFlagCode(), false);
                boolean rightUnZip = PrefsHelper.getBoolean(tag, "sp_offline_unzip_success" + currentRight.getFlagCode(), false);
                // 当前左右语言有未解压的离线资源时，改用已解压的语言
                if (!leftUnZip || !rightUnZip) {
                    TranslateLanModel oneSuccess = canUsedOfflineData.get(0);
                    TranslateLanModel twoSuccess = canUsedOfflineData.get(1);
                    // Neither side is usable, so the first two unzipped languages in list order
                    // become left and right.
                    if (!leftUnZip && !rightUnZip) {
                        PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", oneSuccess);
                        PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right", twoSuccess);

                    }
                    if (leftUnZip && !rightUnZip) {
                        // Left is usable, so right becomes the first unzipped language whose id
                        // differs from left. For example, with unzipped [A id 1, B id 2] and left
                        // A, right becomes B.
                        for (int i = 0; i < canUsedOfflineData.size(); i++) {
                            TranslateLanModel translateLanModel = canUsedOfflineData.get(i);
                            if (translateLanModel.getId() != currentLeft.getId()) {
                                PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right", translateLanModel);
                                break;
                            }
                        }
                    }
                    if (!leftUnZip && rightUnZip) {
                        // Right is usable, so left becomes the first unzipped language whose id
                        // differs from the current right.
                        for (int i = 0; i < canUsedOfflineData.size(); i++) {
                            TranslateLanModel translateLanModel = canUsedOfflineData.get(i);
                            if (translateLanModel.getId() != currentRight.getId()) {
                                PrefsHelper.putObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left", translateLanModel);
                                break;
                            }
                        }
                    }

                }
            }
        }
    }


}
