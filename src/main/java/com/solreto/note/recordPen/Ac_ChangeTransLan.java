/*
 * Lets the user pick a translation language and hands it back to the caller as an activity result.
 * initViews binds the views, and initData reads the intent extras and wires the "only record" row.
 * bindEvents parses the shared language JSON, filters it, marks the entry matching the passed code
 * and installs the adapter. A tap on a row finishes the screen with that language's codes.
 * bindEvents reads pickType and selectedCode, which initData sets, so it must run after initData.
 */
package com.solreto.note.recordPen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.adapter.ChangeTransLanAdapter;
import com.solreto.note.translate.model.BaiduLanModel;
import com.solreto.note.translate.model.BltContant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import listener.OnItemClickListener;
import titlebar.TitleBarConfig;

public class Ac_ChangeTransLan extends BaseActivity {

    public RecyclerView languageList;
    public TextView languageTitle;
    public View onlyRecordLayout;
    public TextView onlyRecordText;

    public ArrayList languages;
    public ChangeTransLanAdapter adapter;

    public boolean isVoice;
    public String selectedCode;
    public int pickType;

    @Override
    public void bindEvents() {
        setupToolbar(
                new TitleBarConfig(getString(R.string.language))
        );
        // The static JSON is shared, so it is initialised only by a caller that finds it still
        // null.
        if (BltContant.JSON_TRANSLATION==null){
            BltContant.initLang(this);
        }
        String json=BltContant.JSON_TRANSLATION;
        // The TypeToken subclass keeps the generic element type so Gson builds BaiduLanModel
        // objects; languages is a raw list, hence the casts below.
        Type listType = new TypeToken<ArrayList<BaiduLanModel>>() {
        }.getType();
        languages = new Gson().fromJson(json, listType);
        // Walking backwards lets remove(i) run without shifting entries not yet visited. The
        // continue matters because after a removal get(i) would point at an already checked entry
        // or past the end.
        for (int i = languages.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(((BaiduLanModel) languages.get(i)).getNuance_code()) || "1".equals(((BaiduLanModel) languages.get(i)).getDel_flag())) {
                languages.remove(i);
                continue;
            }
            // 只选择微软
            if (pickType == 1 && TextUtils.isEmpty(((BaiduLanModel) languages.get(i)).getMicrosoft_code())) {
                languages.remove(i);
            }
        }

        // Matching is on the Nuance code, which the filter above guarantees is non-empty, and
        // every matching entry is flagged. Nothing is pre-selected in only-record mode or when no
        // code was passed.
        if (!getIntent().getBooleanExtra("onlyRecord",false) && !TextUtils.isEmpty(selectedCode)) {
            for (int i = 0; i < languages.size(); i++) {
                if (((BaiduLanModel) languages.get(i)).getNuance_code().equals(selectedCode)) {
                    ((BaiduLanModel) languages.get(i)).setSelected(true);
                }
            }
        }

        adapter = new ChangeTransLanAdapter(languages, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //翻译语言切换点击事件返回
                Intent intent = new Intent();
                // position indexes the filtered list, so the result carries the codes of the entry
                // shown at that row.
                intent.putExtra("code", ((BaiduLanModel) languages.get(position)).getNuance_code());
                intent.putExtra("name", ((BaiduLanModel) languages.get(position)).getShowName());
                intent.putExtra("baiduCode", ((BaiduLanModel) languages.get(position)).getBaiduCode());
                intent.putExtra("isKeda", ((BaiduLanModel) languages.get(position)).getKeda_canPalySound());
                // onlySelect is copied unchanged from the launching intent so the caller can tell
                // which request this answers.
                intent.putExtra("onlySelect",getIntent().getBooleanExtra("onlySelect",false));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        languageList.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        languageList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        isVoice = getIntent().getBooleanExtra("isVoice", false);
        selectedCode = getIntent().getStringExtra("code");
        // Only voice mode changes the heading; otherwise the layout's own title text stays.
        if (isVoice) {
            languageTitle.setText(getString(R.string.select_language_voice));
        }
        pickType=getIntent().getIntExtra("type",-1);


        // This result carries only onlyRecord=true, with no language code or name.
        onlyRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("onlyRecord",true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The row is made visible only on request; otherwise its layout visibility is left as it
        // is.
        if (getIntent().getBooleanExtra("showOnlyRecord",false)){
            onlyRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        languageList = findViewById(R.id.rlData);
        languageTitle = findViewById(R.id.tvLanguage);
        onlyRecordLayout = findViewById(R.id.llOnlyRecord);
        onlyRecordText = findViewById(R.id.tvOnlyRecord);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_change_trans_lan;
    }
}
