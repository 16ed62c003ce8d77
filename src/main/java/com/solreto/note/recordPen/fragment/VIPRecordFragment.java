/*
 * Shows a paged list of membership recharge records with pull-to-refresh and load-more. initData
 * creates the presenter and adapter and wires the load-more listener; initViews then starts the
 * first refresh, which needs both. fetchRecords sends presenter.vipRecord with a request code and
 * page number. Replies come back to onSuccess2, which replaces the list on refresh, appends on
 * load-more, and advances pageNumber after each non-empty page.
 */
package com.solreto.note.recordPen.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseFragmentList;
import com.solreto.note.core.model.BaseListModel;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.recordPen.newUI.bean.VIPRecordBean;
import com.solreto.note.recordPen.presenter.imp.ConsumePresenter;
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.weight.AppLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class VIPRecordFragment extends BaseFragmentList implements SwipeRefreshLayout.OnRefreshListener {

    public String tag = VIPRecordFragment.class.getSimpleName();
    public SwipeRefreshLayout refreshLayout5;
    public RecyclerView recyclerView4;
    public View emptyView;
    public TextView emptyText;
    /**
     * These are handed back as `what` in onSuccess2 so the reply can be told apart as a refresh or
     * a load-more.
     */
    public final int refreshRequestCode = 192;
    public final int loadMoreRequestCode = 193;
    public VipRecordAdapter adapter;
    public ConsumePresenter presenter;
    public VIPRecordBean recordBean;
    /**
     * The page the next load-more asks for. A refresh requests page 0 and, if rows come back, sets
     * this to 1, so the next load-more asks for page 1.
     */
    public int pageNumber = 0;
    /**
     * The adapter's initial backing list.
     */
    public ArrayList records = new ArrayList();

    /**
     * Static entry point used by the load-more listener; it only forwards to fetchRecords.
     */
    public static void requestRecords(final VIPRecordFragment view, final boolean refresh) {
        view.fetchRecords(refresh);
    }

    private void fetchRecords(final boolean refresh) {

        if (refresh) {
            // Load-more stays off while a refresh is pending, so it cannot fire with the old page
            // number. onSuccess2 turns it back on.
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            pageNumber = 0;
            // A refresh always requests page 0, whatever pageNumber held before.
            presenter.vipRecord(refreshRequestCode, 0);
        } else {
            presenter.vipRecord(loadMoreRequestCode, pageNumber);
        }
    }

    public static VIPRecordFragment newInstance() {
        VIPRecordFragment fragment = new VIPRecordFragment();
        return fragment;
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        refreshLayout5 = rootView.findViewById(R.id.layRefresh);
        recyclerView4 = rootView.findViewById(R.id.rlData);
        emptyView = rootView.findViewById(R.id.emptyView);
        emptyText = rootView.findViewById(R.id.tvEmpty);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fg_transfer_record;
    }

    @Override
    public void initViews() {
        onRefresh();
    }

    @Override
    public void initData() {
        presenter = new ConsumePresenter(this);
        adapter = new VipRecordAdapter(R.layout.item_recharge_record, records);
        adapter.getLoadMoreModule().setLoadMoreView(new AppLoadMoreView());
        setupRecyclerView(adapter);
        // Auto load-more is set up here but stays disabled until the first successful reply
        // enables it.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMore(false);

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestRecords(VIPRecordFragment.this, false);
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onListSuccess(int whichRequest, BaseListModel response) {

    }

    @Override
    public void onListFailure(int whichRequest) {

    }

    @Override
    public void onArrayListSuccess(ArrayList datas) {

    }

    @Override
    public void onError(int what) {
        // On error the spinner stops and the current load-more attempt is marked failed.
        super.onError(what);
        refreshLayout.setRefreshing(false);
        adapter.getLoadMoreModule().loadMoreFail();
    }

    @Override
    public void onRefresh() {
        fetchRecords(true);
    }

    @Override
    public void onSuccess2(BaseModel response, int what) {
        super.onSuccess2(response, what);
        // Replies with any other request code are ignored here.
        if (what == refreshRequestCode || what == loadMoreRequestCode) {
            refreshLayout.setRefreshing(false);
            // Load-more is re-enabled after every matching reply, including the first refresh.
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            adapter.getLoadMoreModule().loadMoreComplete();

            recordBean = (VIPRecordBean) response.getData();
            // A null or empty page ends load-more; on refresh it also clears the displayed list.
            if (recordBean != null && recordBean.getMemberRechargrLsit() != null && recordBean.getMemberRechargrLsit().size() > 0) {
                List<VIPRecordBean.MemberRechargrLsitBean> list = recordBean.getMemberRechargrLsit();
                if (refreshRequestCode == what) {
                    adapter.setList(list);
                } else {
                    adapter.addData(list);
                }
                // The next load-more asks for the page after the one that just arrived.
                pageNumber++;
            } else {
                if (refreshRequestCode == what) {
                    // An empty refresh clears old rows. An empty load-more keeps them, and both
                    // cases stop further load-more.
                    adapter.setList(new ArrayList<VIPRecordBean.MemberRechargrLsitBean>());
                }
                adapter.getLoadMoreModule().loadMoreEnd();
            }

            // The empty view is only updated on refresh; a load-more reply never shows or hides
            // it.
            if (what == refreshRequestCode) {
                if (recordBean != null && recordBean.getMemberRechargrLsit() != null && recordBean.getMemberRechargrLsit().size() != 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setupRecyclerView(RecyclerView.Adapter adapter) {
        refreshLayout.setColorSchemeResources(R.color.holo_green_light, R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light);
        recyclerView4.setLayoutManager(
                new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView4.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // The spinner shows from setup until the first reply or error turns it off.
        refreshLayout.setRefreshing(true);
    }


    /**
     * Binds each recharge record to a row showing its time, serial number, plan name and amount.
     */
    public class VipRecordAdapter extends BaseQuickAdapter<VIPRecordBean.MemberRechargrLsitBean, BaseViewHolder> implements LoadMoreModule {

        public VipRecordAdapter(int layoutResId, List<VIPRecordBean.MemberRechargrLsitBean> data) {
            super(layoutResId,data);
        }

        @Override
        public void convert(BaseViewHolder helper, VIPRecordBean.MemberRechargrLsitBean item) {
            TextView tvTitle = (TextView) helper.findView(R.id.tvTitle);
            TextView tvTime = (TextView) helper.findView(R.id.tvTime);
            TextView tvNumber = (TextView) helper.findView(R.id.tvNumber);
            TextView tvMoney = (TextView) helper.findView(R.id.tvMoney);



            tvTime.setText(TimeUtil.stampToDate(item.getCreateTime()));
            tvNumber.setText(item.getSn());
            tvTitle.setText(item.getSetmealName()+"");
            // A unit of 1 shows the amount with a yuan sign; any other unit shows a dollar sign.
            if (item.getUnit() == 1) {
                tvMoney.setText("￥" + item.getAmount());
            } else {
                tvMoney.setText("$" + item.getAmount());
            }

        }
    }
}
