/*
 * Extends the activity base for screens with one list and no pull-to-refresh. initViews finds the
 * rlData list, and setupList, called after it, gives the list a vertical layout manager and the
 * adapter; the list-result callbacks are empty defaults for subclasses to override.
 */
package com.solreto.note.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.model.BaseListModel;

import java.util.ArrayList;

public abstract class BaseActivitySingleList extends BaseActivity implements ListResultCallback {
    public RecyclerView recyclerView;

    public void setupList(BaseQuickAdapter adapter) {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onListSuccess(int reqType, BaseListModel data) {

    }

    @Override
    public void onListFailure(int reqType) {

    }

    @Override
    public void onArrayListSuccess(ArrayList data) {

    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.rlData);
    }
}
