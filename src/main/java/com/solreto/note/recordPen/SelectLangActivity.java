/*
 * Lets the user pick one translation language and returns it as the "selectedLang" extra with
 * RESULT_OK. Languages come from the "baiduLanModels" intent extra, or else from the JSON held in
 * BltContant. Their parent ids are remapped, then they are grouped by parent id into the main
 * list, and common ones are also collected into a second list. A history list starts with the
 * language of the side being set and the other side's language. It then adds up to two earlier
 * picks and is saved back to preferences. A search box filters by name, country and, for a few
 * ids, region prefix; the main, common, search and history lists all end through finishWithModel.
 */
package com.solreto.note.recordPen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.adapter.CommonLangAdapter;
import com.solreto.note.recordPen.adapter.HistorySelectLangAdapter;
import com.solreto.note.recordPen.adapter.SearchLangAdapter;
import com.solreto.note.recordPen.adapter.SelectLangAdapter;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.model.WrapLangMode;
import com.solreto.note.translate.model.BltContant;

import language.LanguageSelectListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import listener.OnItemClickListener;

import app.util.PrefsHelper;

public class SelectLangActivity extends BaseActivity implements View.OnClickListener {
    public String tag = getClass().getSimpleName();

    public RecyclerView listView;
    public TextView titleView;
    public RecyclerView historyList;
    public RecyclerView commonList;
    public EditText searchEdit;
    public RecyclerView searchList;
    public TextView cancelView;

    public SearchLangAdapter searchAdapter;

    public ArrayList<WrapLangMode> allGroups = new ArrayList<>();
    public SelectLangAdapter langAdapter;
    public ArrayList<TranslateLanModel> historyModels = new ArrayList<>();
    public HistorySelectLangAdapter historyAdapter;

    public ArrayList<TranslateLanModel> commonModels = new ArrayList<>();
    public CommonLangAdapter commonAdapter;

    public ArrayList<TranslateLanModel> searchResults = new ArrayList<>();
    public ArrayList<TranslateLanModel> objects = new ArrayList<>();
    public TranslateLanModel leftModel;
    public TranslateLanModel rightModel;
    /**
     * Raw list whose elements are cast to TranslateLanModel wherever they are read; null until
     * loadLanguages fills it.
     */
    public ArrayList allLanguages;


    private void initSearchList() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        searchAdapter = new SearchLangAdapter(searchResults, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the row from the adapter's data list rather than from searchResults
                // directly.
                List<TranslateLanModel> data = searchAdapter.getData();
                if (data != null && data.size() > 0) {
                    TranslateLanModel lanModel = data.get(position);
                    finishWithModel(lanModel);
                }

            }
        });
        searchList.setLayoutManager(lm);
        searchList.setAdapter(searchAdapter);

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                setCancelVisible(hasFocus);

            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString().trim();

                filterLanguages(key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Rebuilds searchResults from scratch on each text change; an empty key or no languages leaves
     * it empty, which clears the search list.
     */
    private void filterLanguages(String key) {
        searchResults.clear();
        if (allLanguages != null && allLanguages.size() > 0) {
            if (!TextUtils.isEmpty(key)) {
                for (Object model : allLanguages) {
                    TranslateLanModel lanModel = (TranslateLanModel) model;
                    // Languages without a Microsoft ASR code are skipped, the same filter
                    // buildGroups uses for the main list.
                    if (TextUtils.isEmpty(lanModel.getMicrosoftAsrCode())) {
                        continue;
                    }
                    String name = lanModel.getShowName().toLowerCase(Locale.ENGLISH);
                    String countryName = BltContant.getCountryName(AskApplication.getInstance(), lanModel.getFlagCode()).toLowerCase(Locale.ENGLISH);
                    String region = BltContant.getRegion(AskApplication.getInstance(), lanModel.getFlagCode()).toLowerCase(Locale.ENGLISH);
                    key = key.toLowerCase(Locale.ENGLISH);

                    // Only languages 27, 28 and 29 are matched by region
                    int id = lanModel.getId();
                    // For any other id the region is blanked, so only its name and country can
                    // match.
                    if (id != 27 && id != 28 && id != 29) {
                        region = "";
                    }
                    // A language is kept if the key equals, or is the start of, its name, region
                    // or country name, all compared in lower case; e.g. key "fr" keeps a language
                    // whose name is "french".
                    if (!TextUtils.equals(key, name) && !TextUtils.equals(key, region) && !TextUtils.equals(key, countryName) &&
                            !(!TextUtils.isEmpty(name) && name.startsWith(key)) && !(!TextUtils.isEmpty(region) && region.startsWith(key)) && !(!TextUtils.isEmpty(countryName) && countryName.startsWith(key))) {
                        continue;
                    }
                    searchResults.add(lanModel);
                    int size = searchResults.size();
                }
            }
        }
        // The search list is shown only while the search box has focus.
        if (searchEdit.hasFocus()) {
            searchList.setVisibility(View.VISIBLE);
        } else {
            searchList.setVisibility(View.GONE);
        }
        searchAdapter.setList(searchResults);
        searchAdapter.notifyDataSetChanged();
    }

    private void setCancelVisible(boolean visible) {
        if (visible) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindEvents() {
        // With isLeft false the two saved models are swapped, so leftModel always holds the
        // language of the side being chosen and rightModel the other side.
        boolean left = getIntent().getBooleanExtra("isLeft", false);
        if (left) {
            titleView.setText(getString(R.string.language) + " (L)");
            // Both sides are read from preferences, and loadHistory calls getId on each, so both
            // must have been saved before this screen opens.
            leftModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
            rightModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");

        } else {
            titleView.setText(getString(R.string.language) + " (R)");
            rightModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
            leftModel = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
        }

        loadHistory();
        initHistoryList();
        initCommonList();
        initSearchList();

    }

    @Override
    public void initData() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // Change animations are turned off on the main list's default animator, so rows that
        // change are redrawn without the cross-fade.
        RecyclerView.ItemAnimator animator = listView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }


        buildGroups();

        langAdapter = new SelectLangAdapter(allGroups);
        listView.setLayoutManager(lm);
        listView.setAdapter(langAdapter);
        langAdapter.setSelectListener(new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(TranslateLanModel item) {
                finishWithModel(item);
            }

            @Override
            public void onGroupSelected(WrapLangMode wrapModel) {
                // A group with sub-items does not pick a language here; a group with no sub-items
                // ends the screen with its base model.
                if (wrapModel.getItems().size() == 0) {
                    TranslateLanModel lanModel = wrapModel.getBaiduLanModel();
                    finishWithModel(lanModel);
                }
            }

        });
    }

    /**
     * Rewrites parent ids in place: id 29 gets parent 13, id 28 gets parent 14, and any id above
     * 29 whose parent is above 12 moves up by two. E.g. id 35 with parent 13 becomes parent 15,
     * which leaves 13 and 14 for ids 29 and 28.
     */
    public final void adjustParentIds() {
        for (int i = 0; i < allLanguages.size(); i++) {
            TranslateLanModel model = (TranslateLanModel) allLanguages.get(i);
            int id = model.getId();
            int parentId = model.getParentId();
            if (id == 29) {
                model.setParentId(13);
            } else if (id == 28) {
                model.setParentId(14);
            } else if (id > 29 && parentId > 12) {
                model.setParentId(parentId + 2);
            }
        }
    }

    public final void initCommonList() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        commonList.setLayoutManager(lm);
        commonAdapter = new CommonLangAdapter(commonModels, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                List<TranslateLanModel> result = commonAdapter.getData();
                if (result != null && result.size() > 0) {
                    TranslateLanModel lanModel = result.get(position);
                    finishWithModel(lanModel);
                }
            }
        });
        commonList.setAdapter(commonAdapter);
    }

    /**
     * Builds the history list as [this side, other side, then stored picks], skipping stored
     * entries whose id matches either of the first two and stopping at four. E.g. current ids 1
     * and 2 with stored ids 2, 5, 1, 7, 9 give 1, 2, 5, 7. Bad JSON clears the stored value and
     * leaves only the first two. Stored entries are checked only against the two current ids, not
     * against each other.
     */
    public final void loadHistory() {
        String local = PrefsHelper.getString("askSpName", "sp_history_chooses_language");
        ArrayList<TranslateLanModel> hisModels = null;
        Gson gson = new Gson();
        try {
            Type listType = new TypeToken<ArrayList<TranslateLanModel>>() {
            }.getType();
            hisModels = gson.fromJson(local, listType);
        } catch (Exception ex) {
            ex.printStackTrace();
            PrefsHelper.putString("askSpName", "sp_history_chooses_language", "");
        }


        historyModels.add(leftModel);
        historyModels.add(rightModel);

        int historyId1 = leftModel.getId();
        int historyId2 = rightModel.getId();
        if (hisModels != null) {
            for (int i = 0; i < hisModels.size(); i++) {
                TranslateLanModel model = hisModels.get(i);
                int id = model.getId();
                if (historyId1 != id && historyId2 != id) {
                    historyModels.add(model);
                    if (historyModels.size() >= 4) {
                        break;
                    }
                }
            }
        }
        // The rebuilt list is written back, so the current pair always leads the next visit's
        // history.
        PrefsHelper.putString("askSpName", "sp_history_chooses_language", gson.toJson(historyModels));

    }

    public final void initHistoryList() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(lm);
        historyAdapter = new HistorySelectLangAdapter(historyModels, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position 0 is the language already set for this side, so tapping it does
                // nothing.
                if (position != 0) {
                    List<TranslateLanModel> result = historyAdapter.getData();
                    if (result != null && result.size() > 0) {
                        TranslateLanModel lanModel = result.get(position);
                        finishWithModel(lanModel);
                    }
                }
            }
        });
        historyList.setAdapter(historyAdapter);
    }


    /**
     * Groups every language that has an ASR code by parent id. The first language in a group
     * becomes its base model and display name, and a group with one language gets an empty item
     * list. allGroups follows HashMap iteration order, not the order of the source list.
     */
    public final void buildGroups() {
        loadLanguages();
        HashMap<Integer, List<TranslateLanModel>> hashMap = new HashMap<>();
        for (int i = 0; i < allLanguages.size(); i++) {
            TranslateLanModel model = (TranslateLanModel) allLanguages.get(i);
            String microsoftAsrCode = model.getMicrosoftAsrCode();
            if (TextUtils.isEmpty(microsoftAsrCode)) {
                continue;
            }
            int parentId = model.getParentId();
            List<TranslateLanModel> lanModels = hashMap.get(parentId);
            if (lanModels == null) {
                lanModels = new ArrayList<>();
            }
            lanModels.add(model);
            hashMap.put(parentId, lanModels);

            // Common languages are collected in the same pass, so only those with an ASR code
            // reach the common list.
            if (model.isCommon()) {
                commonModels.add(model);
            }
        }
        Iterator<Map.Entry<Integer, List<TranslateLanModel>>> it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, List<TranslateLanModel>> entry = it.next();
            List<TranslateLanModel> modelList = entry.getValue();
            TranslateLanModel baiduModel = modelList.get(0);
            WrapLangMode mode = null;
            if (modelList.size() > 1) {
                mode = new WrapLangMode(baiduModel.getShowName(), modelList, baiduModel);
            } else {
                mode = new WrapLangMode(baiduModel.getShowName(), new ArrayList<TranslateLanModel>(), baiduModel);
            }
            allGroups.add(mode);
        }
    }

    public final void loadLanguages() {
        Intent intent = getIntent();
        // A language list passed in the intent takes priority over the built-in JSON.
        Serializable serializable = intent.getSerializableExtra("baiduLanModels");
        if (serializable != null) {
            allLanguages = (ArrayList) serializable;
        } else {

            // The shared JSON is loaded on first use only.
            if (BltContant.JSON_TRANSLATION == null) {
                BltContant.initLang(this);
            }
            String jsonTranslation = BltContant.JSON_TRANSLATION;
            Type listType = new TypeToken<ArrayList<TranslateLanModel>>() {
            }.getType();
            Gson gson = new Gson();
            allLanguages = gson.fromJson(jsonTranslation, listType);
            // A JSON parse that yields null returns here, before the parent id remapping.
            if (allLanguages == null) {
                return;
            }
        }


        // The remapping changes the model objects themselves, including any passed in through the
        // intent.
        adjustParentIds();
    }

    /**
     * The chosen model goes back to the caller under "selectedLang" and the screen closes.
     */
    public final void finishWithModel(TranslateLanModel lanModel) {
        Intent intent = new Intent();
        intent.putExtra("selectedLang", lanModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.etSearch:
                searchEdit.requestFocus();
                break;
            // Cancel hides the keyboard, drops focus and hides the list. The setText("") that
            // follows runs filterLanguages with an empty key, which empties the results.
            case R.id.tvSearchCancel:
                hideKeyboard();
                searchEdit.clearFocus();
                searchList.setVisibility(View.GONE);
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = findViewById(R.id.rlData);
        titleView = findViewById(R.id.tvTitle);
        historyList = findViewById(R.id.historyRv);
        commonList = findViewById(R.id.commonRv);
        searchEdit = findViewById(R.id.etSearch);
        searchList = findViewById(R.id.rlSearchData);
        cancelView = findViewById(R.id.tvSearchCancel);

        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.etSearch).setOnClickListener(this);
        findViewById(R.id.tvSearchCancel).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_select_lang;
    }
}
