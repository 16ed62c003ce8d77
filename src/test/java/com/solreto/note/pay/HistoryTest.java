/*
 * Checks the purchase-history screen (recharge and membership tabs) and the transcription-history
 * screen against the shared local server. The server's record page size is cut to two around every
 * test, so three records need a second request and the adapters' load-more runs. Each test signs
 * in a fresh user, seeds paid orders or consume records, starts the activity through AppHost and
 * polls the adapter data until the expected rows arrive. The second test also wraps the app's HTTP
 * client to fail page 2 and count each try.
 */
package com.solreto.note.pay;

import com.solreto.note.SignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.solreto.note.AppHost;
import com.solreto.note.recordPen.TransferRecordActivity;
import com.solreto.note.recordPen.fragment.ConsumeRecordFragment;
import com.solreto.note.recordPen.fragment.TransferRecordFragment;
import com.solreto.note.recordPen.newUI.bean.RechargeRecordBean;
import com.solreto.note.recordPen.newUI.ui.ConsumeRecordActivity;
import com.solreto.note.recordPen.presenter.imp.OfflinePurchaseDownloadPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import http.HttpClientHolder;

import localserver.LocalServer;
import okhttp3.OkHttpClient;
import okio.Buffer;

/**
 * Purchase history (ConsumeRecordActivity's recharge and membership pages) and transcription
 * history (TransferRecordActivity), two rows a page so the lists page.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The same server object the screens load from, so settings and orders changed here are what
     * the screens see.
     */
    private final LocalServer server = AppHost.server;

    @Before
    public void smallPages() {
        // Two rows a page: three records take page 1 (two rows) plus page 2 (one row), which is
        // what makes load-more fire.
        server.settings().recordPageSize = 2;
    }

    @After
    public void usualPages() {
        // The page size sits on the shared server settings, so it is put back to ten after each
        // test for the tests that follow.
        server.settings().recordPageSize = 10;
    }

    @Test
    public void purchaseHistoryListsPaidOrdersPageByPage() {
        SignIn user = SignIn.fresh();
        List<String> paid = new ArrayList<>();
        // Inserting each new serial at index 0 keeps the list newest first: paying A, then B, then
        // C gives [C, B, A], the order the recharge list is expected to show.
        for (int i = 0; i < 3; i++) {
            paid.add(0, user.paid(201));
        }
        // Three membership orders (103, 104, 103) belong on the second tab, which must end up with
        // exactly three rows; none may appear among the recharge rows.
        user.paid(103);
        user.paid(104);
        user.paid(103);
        // An order left unpaid is no purchase.
        new OfflinePurchaseDownloadPresenter(user).aliOnlinePay(1, "0", "202", "CNY");
        user.next();

        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), ConsumeRecordActivity.class));
        ConsumeRecordActivity screen = (ConsumeRecordActivity) host.current;
        // Waiting for at least three rows covers the load-more of page 2; the exact list compare
        // below then catches any extra row, such as the unpaid 202 order or a membership order.
        AppHost.await(() -> screen.consumeFragment.consumeAdapter.getData().size() >= 3);
        List<String> listed = new ArrayList<>();
        for (RechargeRecordBean.BilllistBean row : screen.consumeFragment.consumeAdapter.getData()) {
            listed.add(row.getSn());
        }
        assertEquals(paid, listed);

        // Page 1 of the view pager is the membership tab.
        screen.viewPager.setCurrentItem(1);
        AppHost.await(() -> screen.vipFragment.adapter.getData().size() == 3);
        // Settling 200 ms lets the rows lay out before the screen text is read.
        String text = host.settle(200).screenText();
        assertTrue(text, text.contains("Unlimited, one month") && text.contains("￥118.0"));
    }

    /**
     * Three paid orders: page 1 shows two rows and page 2 fails. The list must stop in Fail
     * without retrying on its own, and only a tap on the footer retries. That retry gets an empty
     * page and ends in End, still with two rows.
     */
    @Test
    public void aFailedOrEmptyNextPageStopsLoadMoreUntilTheFooterIsTapped() {
        SignIn user = SignIn.fresh();
        user.paid(201);
        // Being newest first, the oldest order is the only row on page 2; keeping hold of it lets
        // the test empty that page later.
        LocalServer.Order oldest = server.lastOrder(user.email);
        user.paid(201);
        user.paid(201);
        // Page 2 fails as without a network until the phone is back online; each try is counted.
        AtomicBoolean offline = new AtomicBoolean(true);
        AtomicInteger secondPages = new AtomicInteger();
        // The interceptor goes into the client holder, so it sees every request the screens make
        // from here on.
        HttpClientHolder.setClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            // The form body is copied into a buffer to read its fields; requests without a body
            // are passed through untouched.
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            if (chain.request().url().encodedPath().equals("/record/recharge") && body.readUtf8().contains("pageNum=2")) {
                secondPages.incrementAndGet();
                if (offline.get()) {
                    // Throwing IOException from an interceptor makes the OkHttp call fail as a
                    // network error does.
                    throw new IOException("offline");
                }
            }
            return chain.proceed(chain.request());
        }).build());

        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), ConsumeRecordActivity.class));
        ConsumeRecordFragment list = ((ConsumeRecordActivity) host.current).consumeFragment;
        BaseLoadMoreModule loadMore = list.consumeAdapter.getLoadMoreModule();
        AppHost.await(() -> loadMore.getLoadMoreStatus() == LoadMoreStatus.Fail);
        // The 500 ms settle gives an automatic retry time to happen; the count still at 1 shows
        // there was none.
        host.settle(500);
        assertEquals(1, secondPages.get());
        assertEquals(2, list.consumeAdapter.getData().size());

        // Back online, with the oldest order gone meanwhile: the retried page 2 comes back empty.
        offline.set(false);
        // With the oldest order no longer paid, the server has only two paid orders, so the
        // retried page 2 returns nothing.
        oldest.paid = false;
        // Clicking the load-more footer in its Fail state is what makes BaseLoadMoreModule request
        // the page again.
        list.recyclerView2.findViewHolderForAdapterPosition(loadMore.getLoadMoreViewPosition()).itemView.performClick();
        AppHost.await(() -> loadMore.getLoadMoreStatus() == LoadMoreStatus.End);
        host.settle(500);
        // Exactly one more page-2 request: the tap retried once, and End stops any further
        // request.
        assertEquals(2, secondPages.get());
        assertEquals(2, list.consumeAdapter.getData().size());
    }

    @Test
    public void transcriptionHistoryPagesAndShowsEmptyFirst() {
        SignIn user = SignIn.fresh();
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), TransferRecordActivity.class));
        TransferRecordFragment list = ((TransferRecordActivity) host.current).transferFragment;
        // A fresh user has no records, so the first load must show the empty view.
        AppHost.await(() -> list.emptyView.getVisibility() == View.VISIBLE);

        for (int i = 0; i < 3; i++) {
            // The records are written straight into the server account, so the screen only sees
            // them after a refresh.
            server.account(user.email).consumeRecords.add(new LocalServer.ConsumeRecord(System.currentTimeMillis(), "f" + i, 1, 60));
        }
        // Calling onRefresh directly does what a swipe would do; three rows with a page size of
        // two means page 2 was loaded too.
        list.onRefresh();
        AppHost.await(() -> list.transferAdapter.getData().size() == 3);
        // "f2", added last, is expected at the top of the list.
        assertEquals("f2", list.transferAdapter.getData().get(0).getFileId());
        assertEquals(View.GONE, list.emptyView.getVisibility());
    }
}
