/*
 * Lets the user pick a language for offline translation and hands it back to the calling screen.
 * loadLanguages parses the shared translation JSON and keeps only entries that support offline
 * use. It marks each kept entry usable if a stored flag says its offline package was unzipped.
 * Tapping a usable entry finishes with the model as the "selectedLang" extra. Tapping any other
 * entry opens the purchase/download screen, and on return the list is rebuilt and redrawn. The
 * "isLeft" extra picks which side's stored model the header shows.
 */
package com.solreto.note.recordPen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AskApplication;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.adapter.OfflineLangSelectAdapter;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.newUI.ui.OfflinePurchaseDownloadActivity;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;
import com.solreto.note.translate.model.BltContant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import listener.OnItemClickListener;

import app.util.PrefsHelper;

public class SelectOfflineLangActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public TextView titleView;
    public TextView nameView;
    public HashMap ss = new HashMap<>();
    /**
     * Rebuilt in place by loadLanguages. The adapter is built on this list and item clicks index
     * into it, so every reload is followed by notifyDataSetChanged.
     */
    public ArrayList<TranslateLanModel> langList = new ArrayList<>();
    public OfflineLangSelectAdapter langAdapter;
    public OfflinePurchaseDownloadPresenter presenter;
    /**
     * Both are read from preferences in bindEvents. When isLeft is false the left and right keys
     * are read swapped, so leftLang holds the stored model for whichever side the screen is
     * choosing.
     */
    public TranslateLanModel leftLang;
    public TranslateLanModel rightLang;

    @Override
    public void initData() {
        // recyclerView must already be bound by initViews, since the last steps here attach the
        // layout manager and adapter to it.
        presenter = new OfflinePurchaseDownloadPresenter(this);
        loadLanguages();
        langAdapter =
                new OfflineLangSelectAdapter(
                        langList,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Bounds check: with 5 items, positions 0 to 4 pass and position 5
                                // is ignored.
                                if (langList != null && langList.size() - 1 >= position) {
                                    // offlineCanUse was set from the unzip flag in loadLanguages,
                                    // so only languages whose package is already unpacked are
                                    // returned directly.
                                    if (langList.get(position).isOfflineCanUse()) {
                                        finishWithLang(langList.get(position));
                                    } else {
                                        // Request code 142 is the value onActivityResult matches
                                        // to reload the list.
                                        startActivityForResult(
                                                new Intent(
                                                        SelectOfflineLangActivity.this,
                                                        OfflinePurchaseDownloadActivity.class),
                                                142);
                                    }
                                }
                            }
                        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(langAdapter);
    }

    /**
     * This is the only path that sets a result. The back and recentlyOne exits call finish alone,
     * which leaves the caller with RESULT_CANCELED.
     */
    private void finishWithLang(TranslateLanModel model) {
        Intent value = new Intent();
        value.putExtra("selectedLang", model);
        setResult(RESULT_OK, value);
        finish();
    }

    public final void loadLanguages() {
        langList.clear();
        // The language JSON is held statically in BltContant and initialised with the application
        // context the first time it is found null.
        if (BltContant.JSON_TRANSLATION == null) {
            BltContant.initLang(AskApplication.getContext());
        }

        Type listType = new TypeToken<ArrayList<TranslateLanModel>>() {
        }.getType();
        // The TypeToken keeps the list's element type for Gson, so the elements come back as
        // TranslateLanModel objects rather than untyped maps.
        ArrayList<TranslateLanModel> langs = new Gson().fromJson(BltContant.JSON_TRANSLATION, listType);

        for (TranslateLanModel lang : langs) {
            // Entries without offline support are dropped, so positions in langList do not line up
            // with positions in the full JSON array.
            if (!lang.isSupportOffline()) {
                continue;
            }
            String currentFlagCode = lang.getFlagCode();
            // The unzip flag is stored per language under a key made of this prefix followed by
            // the flag code. It defaults to false, so a language never unpacked shows as not
            // usable.
            boolean unzipSuccess = PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_success" + currentFlagCode, false);
            lang.setOfflineCanUse(unzipSuccess);
            langList.add(lang);
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_select_offline_lang;
    }

    @Override
    public void bindEvents() {
        // Defaults to false, so a caller that omits the extra gets the "(R)" title and the swapped
        // read.
        boolean isLeft = getIntent().getBooleanExtra("isLeft", false);
        if (isLeft) {
            titleView.setText(getString(R.string.text_offline_select_lang) + " (L)");
            leftLang = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
            rightLang = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
        } else {
            titleView.setText(getString(R.string.text_offline_select_lang) + " (R)");
            rightLang = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_left");
            leftLang = (TranslateLanModel) PrefsHelper.getObject(AskApplication.getContext(), "askSpName", "sp_translate_model_right");
        }
        // The header shows the chosen side's current language as its show name, followed by the
        // country name for its flag code in parentheses.
        String flagCode = leftLang.getFlagCode();
        String countryName = BltContant.getCountryName(AskApplication.getContext(), flagCode);
        nameView.setText(leftLang.getShowName() + "(" + countryName + ")");
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.rlData);
        titleView = findViewById(R.id.tvTitle);
        nameView = findViewById(R.id.tvName);
        recyclerView = findViewById(R.id.rlData);
        titleView = findViewById(R.id.tvTitle);
        nameView = findViewById(R.id.tvName);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.recentlyOne).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded for any result code, including a cancelled download screen, so
        // flags changed there are picked up either way.
        if (requestCode == 142) {
            loadLanguages();
            langAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the recentlyOne view just close the screen without setting a
        // result.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.recentlyOne:
                finish();
                break;
        }
    }
}
