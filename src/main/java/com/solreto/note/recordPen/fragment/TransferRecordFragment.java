/*
 * Shows a paged list of transfer records filtered by a type value, with pull-to-refresh and
 * automatic load-more. The type is put in the arguments by newInstance, read back in onAttach and
 * sent with every presenter request. A refresh resets the page to 1, while load-more asks for the
 * current page. onSuccess2 replaces or appends rows, enables or ends load-more from the next-page
 * value, advances the page and toggles the empty view. Each row shows a file id, a time, a
 * duration and, for two status values, a finished or failed label.
 */
package com.solreto.note.recordPen.fragment;

import android.content.Context;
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
import com.solreto.note.recordPen.newUI.bean.ResumeRecordBean;
import com.solreto.note.recordPen.presenter.imp.ConsumePresenter;
import com.solreto.note.recordPen.utils.TimeUtil;
import com.solreto.note.weight.AppLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import listener.OnLoadMoreListener;

import loadmore.ItemConvertable;

public class TransferRecordFragment extends BaseFragmentList implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * 日志 TAG
     */
    public String tag = TransferRecordFragment.class.getSimpleName();
    public SwipeRefreshLayout refreshLayout4;
    public RecyclerView recyclerView3;
    public View emptyView;
    public TextView emptyText;
    public TransferRecordAdapter transferAdapter;

    public ResumeRecordBean resumeRecord;
    public ConsumePresenter presenter;
    /**
     * Record type sent with each request; it stays 111 when the fragment has no arguments.
     */
    public int type = 111;
    public final int requestRefresh = 0xC0;
    public final int requestLoadMore = 0xC1;
    /**
     * Page for the next load-more call: 1 after a refresh request, then one higher after each
     * response that has records.
     */
    public int page = 1;

    public ArrayList records = new ArrayList();


    /**
     * Keeping type in the arguments bundle lets onAttach read it back, including when the system
     * recreates the fragment from its saved arguments.
     */
    public static TransferRecordFragment newInstance(int type) {
        TransferRecordFragment fragment = new TransferRecordFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewInflated(View baseView) {
        super.onViewInflated(baseView);

        refreshLayout4 = baseView.findViewById(R.id.layRefresh);
        recyclerView3 = baseView.findViewById(R.id.rlData);
        emptyView = baseView.findViewById(R.id.emptyView);
        emptyText = baseView.findViewById(R.id.tvEmpty);
    }

    @Override
    public int getLayoutId(Bundle bundle) {
        return R.layout.fg_transfer_record;
    }

    @Override
    public void initViews() {
        // Starts the first load, which needs the presenter and adapter built in initData.
        onRefresh();
    }

    @Override
    public void initData() {
        presenter = new ConsumePresenter(this);
        // emptyText must already have been found in onViewInflated, so that step has to run before
        // this one.
        emptyText.setText(getString(R.string.text_translate_record_is_empty));
        transferAdapter = new TransferRecordAdapter(R.layout.item_transfer_record, records);
        transferAdapter.getLoadMoreModule().setLoadMoreView(new AppLoadMoreView());
        setupRecyclerView(transferAdapter);
        transferAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Load-more stays off until a first page with a next page arrives, so the footer cannot
        // fire before the list has any rows.
        transferAdapter.getLoadMoreModule().setEnableLoadMore(false);
        transferAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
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
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // The fallback 111 matches the field's default when the key is absent.
            type = getArguments().getInt("type", 111);
        }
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
        transferAdapter.getLoadMoreModule().loadMoreFail();
    }

    @Override
    public void onRefresh() {
        requestRecords(true);
    }

    @Override
    public void onSuccess2(BaseModel baseModel, int requestCode) {
        super.onSuccess2(baseModel, requestCode);
        // Example: a refresh with type 111 returns eight records and a next page above zero, so
        // the rows are replaced, load-more turns on and page moves from 1 to 2. The next scroll to
        // the end then asks for page 2 with the same type.
        if (requestCode == requestRefresh || requestCode == requestLoadMore) {
            refreshLayout.setRefreshing(false);
            // Load-more completes before the body is checked, so the footer leaves its loading
            // state even when the data is missing.
            transferAdapter.getLoadMoreModule().loadMoreComplete();
            resumeRecord = (ResumeRecordBean) baseModel.getData();
            // A missing or empty list ends load-more and leaves page unchanged; on refresh the
            // items are cleared below.
            if (resumeRecord != null && resumeRecord.getRecordList() != null && resumeRecord.getRecordList().size() > 0) {
                List<ResumeRecordBean.ConsumelistBean> recordList = resumeRecord.getRecordList();
                if (requestCode == requestRefresh) {
                    transferAdapter.setList(recordList);
                } else {
                    transferAdapter.addData(recordList);
                }
                if (resumeRecord.getNextPage() > 0) {
                    transferAdapter.getLoadMoreModule().setEnableLoadMore(true);
                } else {
                    transferAdapter.getLoadMoreModule().loadMoreEnd();
                }
                page++;
            } else {
                transferAdapter.getLoadMoreModule().loadMoreEnd();
            }
            // Only a refresh changes the empty view; an empty later page keeps the rows already
            // shown.
            if (requestCode == requestRefresh) {
                if (resumeRecord == null || resumeRecord.getRecordList() == null || resumeRecord.getRecordList().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    transferAdapter.setList(null);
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
        recyclerView3.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView3.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Shows the spinner at once for the first load; onSuccess2 or onError turns it off.
        refreshLayout.setRefreshing(true);
    }

    private void requestRecords(boolean isRefresh) {
        if (isRefresh) {
            // Disabling load-more before resetting the page stops the footer from asking for a
            // later page during the reload.
            transferAdapter.getLoadMoreModule().setEnableLoadMore(false);
            page = 1;
            presenter.consumeRecord(requestRefresh, 1, type);
        } else {
            presenter.consumeRecord(requestLoadMore, page, type);
        }
    }

    public class TransferRecordAdapter extends BaseQuickAdapter<ResumeRecordBean.ConsumelistBean, BaseViewHolder> implements ItemConvertable {

        public TransferRecordAdapter(final int layoutResId, final List data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(final BaseViewHolder baseViewHolder, final ResumeRecordBean.ConsumelistBean consumelistBean) {

            TextView titleTxt = (TextView) baseViewHolder.findView(R.id.tvTitle);
            TextView numTxt = (TextView) baseViewHolder.findView(R.id.tvNumber);
            TextView durationTxt = (TextView) baseViewHolder.findView(R.id.tvDuration);
            TextView timeTxt = (TextView) baseViewHolder.findView(R.id.tvTime);
            View statusView = baseViewHolder.findView(R.id.rlStatus);
            TextView statusText = (TextView) baseViewHolder.findView(R.id.tvStatus);
            // Hiding the status first matters because rows are recycled: without it, a row whose
            // status is neither 1 nor 2 would keep the label of the record it showed before.
            statusView.setVisibility(View.GONE);
            if(consumelistBean.getStatus() == 1){
                statusView.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.text_transfer_record_finish));
            }else if(consumelistBean.getStatus() == 2){
                statusView.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.text_transfer_record_fail));
            }
            // Appending an empty string passes the file id as text, so setText does not treat it
            // as a resource id.
            numTxt.setText( consumelistBean.getFileId()+"");
            // Creation time is formatted by TimeUtil.stampToDate and voice length by
            // TimeUtil.longToString.
            timeTxt.setText(TimeUtil.stampToDate(consumelistBean.getCreateTime()));
            durationTxt.setText(TimeUtil.longToString(consumelistBean.getVoiceLength()));
        }
    }
}
