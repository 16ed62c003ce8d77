/*
 * Searches recorded files by the keyword typed in the search box. Each text change calls
 * performSearch, which shows a waiting dialog and asks the presenter's searchFile to run a search
 * tagged with searchRequestCode. The reply comes back through onSuccess2, is matched by that code,
 * converted to RecordMessage items and handed to the adapter. Tapping a result opens the playback
 * activity for it. Focus on the search box decides whether the clear button and the result list
 * are visible.
 */
package com.solreto.note.recordPen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.adapter.SearchRecordingAdapter;
import com.solreto.note.recordPen.model.OnlineRecordMessage;
import com.solreto.note.recordPen.model.RecordMessage;
import com.solreto.note.recordPen.presenter.imp.AllRecordFragmentPresenter;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener2;

public class SearchRecordActivity extends BaseActivity implements View.OnClickListener {
    public EditText searchEditText;
    public RecyclerView resultList;
    public ImageView clearButton;

    public AllRecordFragmentPresenter presenter;
    public SearchRecordingAdapter adapter;
    /**
     * Shared with the adapter from initList on. It is cleared when a search starts and refilled
     * when results arrive.
     */
    public ArrayList<RecordMessage> records = new ArrayList<>();
    /**
     * Tags search requests so onSuccess2 handles only replies to this search and ignores other
     * response types.
     */
    public final int searchRequestCode = 6854;


    @Override
    public void bindEvents() {
        // performSearch calls the presenter, so it must exist before any text is typed.
        presenter = new AllRecordFragmentPresenter(this);
    }

    @Override
    public void initData() {
        initList();
    }

    public final void showResults(List<OnlineRecordMessage.FilelistBean> results) {
        records.clear();
        // A null result leaves the list empty but still refreshes the adapter, so old rows
        // disappear.
        if (results != null) {
            for (OnlineRecordMessage.FilelistBean file : results) {
                // convertLocal is called on the item with itself as the argument to get a
                // RecordMessage.
                RecordMessage rd = file.convertLocal(file);
                records.add(rd);
            }
        }
        adapter.setData(records);
    }

    public final void initList() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new SearchRecordingAdapter(this, records);
        resultList.setLayoutManager(lm);
        resultList.setAdapter(adapter);

        adapter.setItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(Object item, int position) {
                openRecord((RecordMessage) item, position);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                setClearVisibility(hasFocus);

            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString().trim();

                // Every change to the text sends a new search request, with leading and trailing
                // spaces trimmed.
                performSearch(key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public final void performSearch(String key) {
        // An empty or all-space key returns before clearing, so the rows from the last search stay
        // in the adapter.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        records.clear();
        // The result list is shown only while the search box has focus.
        if (searchEditText.hasFocus()) {
            resultList.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.GONE);
        }
        showWaitingDialog(false);
        presenter.searchFile(searchRequestCode, key);
    }


    public final void setClearVisibility(boolean visible) {
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    private void openRecord(RecordMessage item, int position) {
        startActivity(new Intent(this, RecordPenRecordingPlayActivity5.class).putExtra("recordMessage", item));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();
                break;
            case R.id.etSearch:
                searchEditText.requestFocus();
                break;
            // Keyboard and focus are dropped and the list hidden first; the setText("") that
            // follows fires onTextChanged with an empty key, which performSearch ignores.
            case R.id.ivSearchClear:
                hideKeyboard();
                searchEditText.clearFocus();
                resultList.setVisibility(View.GONE);
                searchEditText.setText("");
                break;
        }
    }

    @Override
    public void onSuccess2(BaseModel t, int type) {
        super.onSuccess2(t, type);
        if (type == searchRequestCode) {
            // Assumes the reply's data is a list of FilelistBean for this request code.
            ArrayList<OnlineRecordMessage.FilelistBean> results = (ArrayList<OnlineRecordMessage.FilelistBean>) t.getData();
            showResults(results);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        searchEditText = findViewById(R.id.etSearch);
        resultList = findViewById(R.id.rlSearchData);
        clearButton = findViewById(R.id.ivSearchClear);

        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.etSearch).setOnClickListener(this);
        findViewById(R.id.ivSearchClear).setOnClickListener(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_search_record;
    }
}
