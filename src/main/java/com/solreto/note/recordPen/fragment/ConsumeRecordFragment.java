/*
 * Shows a paged list of recharge records with pull-to-refresh and automatic load-more. A refresh
 * resets the page to 1 and asks the presenter for the first page under the refresh request code;
 * scrolling to the end asks for the current page under the load-more code. Both answers arrive in
 * onSuccess2, which replaces or appends rows, enables or ends load-more from the next-page value,
 * advances the page and toggles the empty view. initData must run before initViews, because the
 * first refresh uses the presenter and adapter that initData creates.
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
import com.solreto.note.recordPen.newUI.bean.RechargeRecordBean;
import com.solreto.note.recordPen.presenter.imp.ConsumePresenter;
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.weight.AppLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import listener.OnLoadMoreListener;

import loadmore.ItemConvertable;

public class ConsumeRecordFragment extends BaseFragmentList implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * 日志TAG
     */
    public String tag = ConsumeRecordFragment.class.getSimpleName();
    public SwipeRefreshLayout refreshLayout3;
    public RecyclerView recyclerView2;
    public View emptyView;
    public TextView emptyText;
    public ConsumeRecordAdapter consumeAdapter;

    public RechargeRecordBean rechargeRecord;
    public ConsumePresenter presenter;
    /**
     * The two request codes tag each presenter call, so onSuccess2 can tell a first-page reload
     * from an appended page and ignore other responses.
     */
    public final int requestRefresh = 0xC0;
    public final int requestLoadMore = 0xC1;
    /**
     * Next page to ask for on load-more; it is reset to 1 on refresh and raised by one after each
     * response that carries records.
     */
    public int page = 1;
    public ArrayList records = new ArrayList();


    public static ConsumeRecordFragment newInstance() {
        ConsumeRecordFragment fragment = new ConsumeRecordFragment();
        return fragment;
    }


    @Override
    public void onViewInflated(View baseView) {
        super.onViewInflated(baseView);
        refreshLayout3 = baseView.findViewById(R.id.layRefresh);
        recyclerView2 = baseView.findViewById(R.id.rlData);
        emptyView = baseView.findViewById(R.id.emptyView);
        emptyText = baseView.findViewById(R.id.tvEmpty);
    }

    @Override
    public int getLayoutId(Bundle bundle) {
        return R.layout.fg_transfer_record;
    }

    @Override
    public void initViews() {
        // Starts the first load; the spinner switched on in setupRecyclerView stays until a
        // response or an error turns it off.
        onRefresh();
    }

    @Override
    public void initData() {
        presenter = new ConsumePresenter(this);

        consumeAdapter = new ConsumeRecordAdapter(R.layout.item_recharge_record, records);
        consumeAdapter.getLoadMoreModule().setLoadMoreView(new AppLoadMoreView());
        setupRecyclerView(consumeAdapter);
        consumeAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Load-more stays off until a page reports a next page, so the footer cannot fire a
        // request before the first page has arrived.
        consumeAdapter.getLoadMoreModule().setEnableLoadMore(false);
        consumeAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestRecords(false);
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onListSuccess(int requestCode, BaseListModel model) {

    }

    @Override
    public void onArrayListSuccess(ArrayList model) {

    }

    @Override
    public void onError(int type) {
        super.onError(type);
        // The pull spinner stops and the load-more footer shows its failed state, which does not
        // load again by itself. Page is not advanced, so a retry asks for the same page.
        refreshLayout.setRefreshing(false);
        consumeAdapter.getLoadMoreModule().loadMoreFail();
    }

    @Override
    public void onRefresh() {
        requestRecords(true);
    }

    @Override
    public void onSuccess2(BaseModel baseModel, int requestCode) {
        super.onSuccess2(baseModel, requestCode);
        // Example: a refresh returns ten records with a next page above zero, so the rows are
        // replaced, load-more is enabled and page goes from 1 to 2, and the next scroll to the end
        // asks for page 2. A later page whose next page is 0 is appended and load-more ends.
        if (requestCode == requestRefresh || requestCode == requestLoadMore) {
            refreshLayout.setRefreshing(false);
            // Completing load-more first lets the footer leave its loading state whatever the body
            // holds.
            consumeAdapter.getLoadMoreModule().loadMoreComplete();
            rechargeRecord = (RechargeRecordBean) baseModel.getData();

            // A missing or empty list ends load-more and leaves page unchanged; on refresh the
            // items are cleared below.
            if (rechargeRecord != null && rechargeRecord.getRechargeList() != null && rechargeRecord.getRechargeList().size() > 0) {
                List<RechargeRecordBean.BilllistBean> recordList = rechargeRecord.getRechargeList();
                if (requestCode == requestRefresh) {
                    consumeAdapter.setList(recordList);
                } else {
                    consumeAdapter.addData(recordList);
                }
                if (rechargeRecord.getNextPage() > 0) {
                    consumeAdapter.getLoadMoreModule().setEnableLoadMore(true);
                } else {
                    consumeAdapter.getLoadMoreModule().loadMoreEnd();
                }
                page++;
            } else {
                consumeAdapter.getLoadMoreModule().loadMoreEnd();
            }
            // The empty view changes only on refresh, so an empty load-more page leaves the
            // earlier rows in place.
            if (requestCode == requestRefresh) {
                if (rechargeRecord == null || rechargeRecord.getRechargeList() == null || rechargeRecord.getRechargeList().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    consumeAdapter.setList(null);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onListFailure(int requestCode) {

    }


    public void setupRecyclerView(final RecyclerView.Adapter adapter) {
        refreshLayout.setColorSchemeResources(R.color.holo_green_light,
                R.color.holo_blue_bright,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        recyclerView2.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView2.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Shows the spinner at once for the initial load started from initViews.
        refreshLayout.setRefreshing(true);
    }

    public final void requestRecords(boolean isRefresh) {
        if (isRefresh) {
            // Turning load-more off before resetting the page keeps the footer from requesting a
            // later page while the first page is being reloaded.
            consumeAdapter.getLoadMoreModule().setEnableLoadMore(false);
            page = 1;
            presenter.rechargeRecord(requestRefresh, 1);
        } else {
            presenter.rechargeRecord(requestLoadMore, page);
        }
    }

    public class ConsumeRecordAdapter extends BaseQuickAdapter<RechargeRecordBean.BilllistBean, BaseViewHolder> implements ItemConvertable {

        public ConsumeRecordAdapter(final int layoutResId, final List data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(final BaseViewHolder baseViewHolder, final RechargeRecordBean.BilllistBean consumelistBean) {

            // Each row shows the record's creation time, formatted by TimeUtil.stampToDate, and
            // its sn value.
            TextView timeTxt = (TextView) baseViewHolder.findView(R.id.tvTime);
            TextView numTxt = (TextView) baseViewHolder.findView(R.id.tvNumber);

            timeTxt.setText(TimeUtil.stampToDate(consumelistBean.getCreateTime()));


            numTxt.setText(consumelistBean.getSn());

        }
    }
}
