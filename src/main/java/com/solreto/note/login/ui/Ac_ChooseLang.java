/*
 * Shows a selectable list of languages, highlights the saved language, and on confirm stores the
 * picked language code and applies the app locale. The presenter is created in initData and asked
 * for request type 1 in bindEvents. Its results come back through onListSuccess, which swaps the
 * adapter's data. Item taps only record the choice and move the highlight; the confirm button
 * persists it and, when applying the locale returns true, starts RecordPenHomeActivity with a
 * restart flag.
 */
package com.solreto.note.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivitySingleList;
import com.solreto.note.core.ListResultCallback;
import com.solreto.note.core.model.BaseListModel;
import com.solreto.note.login.adapter.ChooseLangAdapter;
import com.solreto.note.login.presenter.impl.LanuagePresenterImp;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.user.model.LanguageModel;
import com.solreto.note.user.presenter.ILanguagePresenter;

import java.util.ArrayList;
import java.util.Locale;

import titlebar.TitleBarConfig;
import listener.OnItemClickListener;

import app.util.AppConfig;
import app.util.PrefsHelper;

import language.LanguageUtils;

/**
 * @Description: basic system language view
 */
public class Ac_ChooseLang extends BaseActivitySingleList implements ListResultCallback {

    public SwipeRefreshLayout refreshLayout;
    public View sureButton;
    public ArrayList<LanguageModel> languageList;
    public ChooseLangAdapter adapter;
    /**
     * Passed to the presenter and matched by the case 1 branch of onListSuccess, so both must stay
     * in step.
     */
    public final int requestType=1;
    public String defaultLanguage;
    public ILanguagePresenter presenter;
    public LanguageModel selectedLanguage;

    @Override
    public void initViews() {
        super.initViews();
        refreshLayout = findViewById(R.id.layRefresh);
        sureButton = findViewById(R.id.sure);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_choose_lang;
    }

    @Override
    public void initData() {

        setupToolbar(new TitleBarConfig(getString(R.string.text_system_lang_select)));
        // Uses refreshLayout found in initViews, so initViews must have run before this.
        refreshLayout.setEnabled(false);

        defaultLanguage=PrefsHelper.getString("askSpName","defaultLanguage");

        presenter=new LanuagePresenterImp(this);
        languageList=new ArrayList<>();
        adapter=new ChooseLangAdapter(languageList, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // languageList is read when the tap happens, so taps index into the list set by
                // onListSuccess, not the empty one the adapter was built with.
                selectedLanguage=languageList.get(position);
                adapter.setLanguageCode(selectedLanguage.getCode());
            }

        });
        setupList(adapter);
        adapter.setLanguageCode(defaultLanguage);

        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tap since opening, selectedLanguage is null and confirming does nothing,
                // even though a saved language is highlighted.
                if(selectedLanguage!=null){
                    PrefsHelper.putString("askSpName","defaultLanguage",selectedLanguage.getCode());

                    Locale locale = AppConfig.getAppLocale();

                    boolean systemMuch= LanguageUtils.applyLanguage(Ac_ChooseLang.this,locale);
                    // A false result leaves the user on this screen with no further action.
                    if(systemMuch){
                        Intent intent = new Intent(Ac_ChooseLang.this, RecordPenHomeActivity.class);
                        intent.putExtra("restart",true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bindEvents() {
        presenter.getLanguage(requestType);
    }

    @Override
    public void onListSuccess(int requestType, BaseListModel result) {
        super.onListSuccess(requestType, result);
        // The requestType parameter shadows the field; only type 1 is handled, and other types are
        // ignored after the base class call.
        switch (requestType){
            case 1:
                languageList=result.getData();
                adapter.setNewData(languageList);

                break;

        }
    }


}
