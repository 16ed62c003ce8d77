/*
 * Extends the activity base for screens with a pull-to-refresh list. initViews finds the rlData
 * list and layRefresh refresh layout, and setupList must run after that because it uses both views
 * and the activity field. It hands the refresh layout and adapter to ListHelper with pull and
 * load-more enabled, and routes pull events to this class's onRefresh, which subclasses implement.
 */
package com.solreto.note.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.model.BaseListModel;

import java.util.ArrayList;

import util.ListHelper;

public abstract class BaseActivityList extends BaseActivity implements ListResultCallback, SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ListHelper listHelper;

    public void setupList(BaseQuickAdapter adapter) {
        // ListHelper receives the refresh layout and adapter; the pull flag and listener are set
        // before setup and load-more after it, and reordering these calls may change what setup
        // configures.
        listHelper = new ListHelper(refreshLayout, adapter);
        listHelper.setPullEnabled(true);
        listHelper.setOnSwipeRefreshListener(this);
        listHelper.setup();
        listHelper.setLoadMoreEnabled(true);
        // Uses the activity field, which BaseActivity assigns in onCreate before initViews runs.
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
        refreshLayout = findViewById(R.id.layRefresh);
    }
}
