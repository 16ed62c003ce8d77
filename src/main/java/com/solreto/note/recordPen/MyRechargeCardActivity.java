/*
 * Shows the user's recharge cards and free cards in two lists and links to the purchase screen.
 * bindEvents sends two pay queries, each tagged with its own request code, and sets up one adapter
 * per RecyclerView. onSuccess2 routes each response by its code: prepaid cards go to
 * RechargeCardAdapter and free cards go to FreeCardAdapter. Both responses are read as
 * AllPrepaidCardMode, and onSuccess2 needs both adapters assigned by the time responses arrive.
 */
package com.solreto.note.recordPen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solreto.note.R;
import com.solreto.note.common.WrapContentLinearLayoutManager;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.core.model.BaseModel;
import com.solreto.note.pay.ImplPayPresenter;
import com.solreto.note.recordPen.model.AllPrepaidCardMode;
import com.solreto.note.recordPen.newUI.ui.RechargeNewActivity;
import com.solreto.note.weight.AppLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import loadmore.ItemConvertable;

public class MyRechargeCardActivity extends BaseActivity implements View.OnClickListener {
    public ImplPayPresenter payPresenter;
    public RecyclerView dataRecycler;
    public RecyclerView freeRecycler;
    /**
     * Request codes that separate the free-card reply from the prepaid-card reply in onSuccess2.
     */
    public final int freeCardRequestCode = 0x79d;
    public FreeCardAdapter freeAdapter;
    public final int prepaidCardRequestCode = 0x79c;
    /**
     * Starts empty as the backing list of cardAdapter until the prepaid response replaces it
     * through setList.
     */
    public ArrayList cardList = new ArrayList();
    public RechargeCardAdapter cardAdapter;

    @Override
    public void initData() {
        payPresenter = new ImplPayPresenter(this);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_my_recharge_card;
    }

    @Override
    public void initViews() {
        super.initViews();
        dataRecycler = findViewById(R.id.rlData);
        freeRecycler = findViewById(R.id.rvFree);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rlOk).setOnClickListener(this);
    }

    @Override
    public void bindEvents() {
        onFinish2();
        // Both queries go out before the adapters are built, so their replies rely on being
        // delivered after bindEvents returns.
        payPresenter.queryMyFreeCard(freeCardRequestCode);
        payPresenter.queryMyAllPrepaidCard(prepaidCardRequestCode);
        cardAdapter = new RechargeCardAdapter(R.layout.item_my_recharge_card, cardList);
        cardAdapter.getLoadMoreModule().setLoadMoreView(new AppLoadMoreView());
        dataRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        dataRecycler.setAdapter(cardAdapter);
        freeAdapter = new FreeCardAdapter();
        freeRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        freeRecycler.setAdapter(freeAdapter);
        // Load-more is turned off after the custom footer view is set, so the prepaid list shows
        // only what the single query returns.
        cardAdapter.getLoadMoreModule().setEnableLoadMore(false);
    }

    @Override
    public void onSuccess2(BaseModel data, int code) {
        super.onSuccess2(data, code);
        if (code == prepaidCardRequestCode) {
            AllPrepaidCardMode body = (AllPrepaidCardMode) data.getData();
            // A missing body or card list leaves the current rows unchanged rather than clearing
            // them.
            if (body == null || body.getCardList() == null) {
                return;
            }
            List<AllPrepaidCardMode.CardListBean> freeList = body.getCardList();
            // setList replaces every prepaid row with the new response.
            cardAdapter.setList(freeList);
        } else if (code == freeCardRequestCode) {
            AllPrepaidCardMode body = (AllPrepaidCardMode) data.getData();
            if (body == null || body.getCardList() == null) {
                return;
            }
            List<AllPrepaidCardMode.CardListBean> freeList = body.getCardList();
            // The free list is handed over by reference, and setData redraws the whole list.
            freeAdapter.setData(freeList);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.rlOk) {
            // The "go_buy_online" flag set to true is passed to the purchase screen.
            startActivity(new Intent(MyRechargeCardActivity.this, RechargeNewActivity.class).putExtra("go_buy_online", true));
        }
    }

    /**
     * Binds one prepaid card per row: a status line, the time length and the end date.
     */
    public class RechargeCardAdapter extends BaseQuickAdapter<AllPrepaidCardMode.CardListBean, BaseViewHolder> implements ItemConvertable {

        public RechargeCardAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, AllPrepaidCardMode.CardListBean itemData) {
            TextView timeText = (TextView) helper.findView(R.id.tvTime);
            RelativeLayout lineRl = (RelativeLayout) helper.findView(R.id.rlStatus);
            TextView statusText = (TextView) helper.findView(R.id.tvStatus);
            TextView dateText = (TextView) helper.findView(R.id.tvEffectiveDate);
            int status = itemData.getStatus();
            // Rows are recycled, so the status line is made visible first; otherwise a row reused
            // from a status-1 card would stay hidden for an expiring card.
            lineRl.setVisibility(View.VISIBLE);
            // Status 1 hides the status line, 2 shows "soon overdue", and any other value, such as
            // 3 or 0, shows "already overdue".
            if (status == 1) {
                lineRl.setVisibility(View.GONE);
            } else if (status == 2) {
                statusText.setText(getString(R.string.text_my_recharge_card_date_soon_overdue));
            } else {
                statusText.setText(getString(R.string.text_my_recharge_card_date_already_overdue));
            }
            // Appending "" turns the length into text; if it is an int, a bare value would be
            // looked up as a string resource id.
            timeText.setText(itemData.getTimeLength() + "");
            dateText.setText(itemData.getEndTime());
        }
    }

    /**
     * Plain RecyclerView adapter for free cards, showing the creation date, end date and minutes
     * for each item.
     */
    public class FreeCardAdapter extends RecyclerView.Adapter<FreeCardAdapter.FreeCardViewHolder> {

        /**
         * Stays null until setData is called, which getItemCount reports as zero rows.
         */
        public List items;

        @NonNull
        @Override
        public FreeCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_free_card, viewGroup, false);
            return new FreeCardViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull FreeCardViewHolder freeCardViewHolder, int i) {
            // Items are cast from a raw List, so each element must be a CardListBean.
            AllPrepaidCardMode.CardListBean itemData = (AllPrepaidCardMode.CardListBean) items.get(i);
            freeCardViewHolder.dateView.setText(itemData.getCreateTime() + "");
            freeCardViewHolder.endDateView.setText(itemData.getEndTime() + "");
            freeCardViewHolder.minuteView.setText(itemData.getTimeLength() + "");
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        /**
         * Keeps the given list itself rather than a copy and redraws every row.
         */
        public void setData(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public class FreeCardViewHolder extends RecyclerView.ViewHolder {

            public TextView dateView;
            public TextView minuteView;
            public TextView endDateView;

            public FreeCardViewHolder(@NonNull View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.tvDate);
                minuteView = itemView.findViewById(R.id.tvMinute);
                endDateView = itemView.findViewById(R.id.tvEndDate);
            }
        }
    }
}
