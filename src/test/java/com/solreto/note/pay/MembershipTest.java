/*
 * Buys a membership on RechargeMemberActivity through the pay-channel dialog, one test per
 * channel, and checks both the screen's answer and the order the local server recorded. open()
 * starts the screen and waits for its packages and the user's membership, and the tests then click
 * views by their id names through AppHost. Alipay orders are answered unpaid by the server,
 * WeChat's answer is delivered through the app's pay entry, and Google purchases are fed to
 * onPurchasesUpdated and count only after the test marks the server order paid. assertLevel opens
 * a new screen, so the level it reads comes from the server and not from the screen that made the
 * purchase.
 */
package com.solreto.note.pay;

import com.solreto.note.SignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.solreto.note.AppHost;
import com.solreto.note.recordPen.newUI.ui.RechargeMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.LocalServer;

/**
 * Buying a membership on RechargeMemberActivity through PayChannelDialog2, one test per channel;
 * every answer but a paid order leaves the membership locked.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    private final LocalServer server = AppHost.server;

    /** The membership screen, once the packages (and with them the user's membership) arrived. */
    private static AppHost open() {
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), RechargeMemberActivity.class));
        RechargeMemberActivity screen = (RechargeMemberActivity) host.current;
        // Both fields are filled from server answers; the tests click package buttons only after
        // both arrived and 300 ms of settling.
        AppHost.await(() -> screen.membershipListMode != null && screen.userMembership != null);
        return host.settle(300);
    }

    /** Waits until a newly opened membership screen shows the level. */
    private static void assertLevel(String level) {
        // Each call opens its own screen, and the level is polled because its text arrives with
        // the membership request.
        TextView view = open().current.findViewById(com.solreto.note.R.id.tvMembershipLevel);
        AppHost.await(() -> level.equals(view.getText().toString()));
    }

    @Test
    public void alipayOrderIsAnsweredUnpaidAndLeavesTheMembershipLocked() {
        SignIn user = SignIn.fresh();
        // The year package is setmeal 101 at 398.0, and the dialog must show that price before a
        // channel is chosen.
        AppHost host = open().click("pro_member_buy_year_button");
        assertTrue(host.screenText().contains("398.0"));
        host.click("layout_pay_alipay").click("btn_commit");
        // The server answers an Alipay order as unpaid, and the screen reports that as a failed
        // payment.
        AppHost.await(() -> host.screenText().contains("The payment failed. Please try again."));
        LocalServer.Order order = server.lastOrder(user.email);
        assertEquals("alipay", order.channel);
        assertEquals(101, order.product.setmealId);
        assertEquals("398.0", order.amount);
        assertFalse(order.paid);
        assertLevel("Free");
    }

    @Test
    public void wechatIsRefusedWithoutWechatAndNoChannelIsRefused() {
        SignIn user = SignIn.fresh();
        // Committing with no channel chosen is refused by a toast.
        AppHost host = open().click("pro_member_buy_month_button").click("btn_commit");
        assertEquals("Please select a payment method", ShadowToast.getTextOfLatestToast());
        // WeChat chosen while it is not installed is refused too, so neither attempt may create an
        // order on the server.
        host.click("layout_pay_wechat").click("btn_commit");
        assertEquals("WeChat is not installed, so WeChat Pay is unavailable", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastOrder(user.email));
    }

    @Test
    public void wechatAnswerReachesTheScreenThroughThePayEntry() {
        SignIn user = SignIn.fresh();
        // WeChat is installed before the screen opens so the SDK finds it.
        WeChat.install();
        AppHost host = open();
        RechargeMemberActivity screen = (RechargeMemberActivity) host.current;
        host.click("pro_member_buy_year_button").click("layout_pay_wechat").click("btn_commit");
        // The order is created asynchronously, so the test waits for it before reading its
        // channel.
        AppHost.await(() -> server.lastOrder(user.email) != null);
        assertEquals("wechat", server.lastOrder(user.email).channel);

        // The answer reaches WXPayEntryActivity, which must finish straight away and pass the
        // result back to the membership screen that is still open.
        host.start(WeChat.payAnswer(-2));
        assertTrue(host.current.isFinishing());
        AppHost.await(() -> screen.paymentResultDialog != null && screen.paymentResultDialog.isShowing());
        assertEquals("The payment failed. Please try again.", screen.paymentResultDialog.getContentView().getText().toString());
        // A failed answer leaves the server order unpaid.
        assertFalse(server.lastOrder(user.email).paid);

        // Dismissing the dialog first means the next wait only passes once the dialog is shown
        // again for the second answer.
        screen.paymentResultDialog.dismiss();
        host.start(WeChat.payAnswer(0));
        AppHost.await(() -> screen.paymentResultDialog.isShowing());
        assertEquals("Payment successful", screen.paymentResultDialog.getContentView().getText().toString());
    }

    @Test
    public void googlePurchaseCountsOnlyOnceTheServerHasThePayment() {
        SignIn user = SignIn.fresh();
        AppHost host = open();
        RechargeMemberActivity screen = (RechargeMemberActivity) host.current;
        // Google Play's answer to the details query the screen makes once billing connects.
        screen.subscriptionProductDetails.put("pro_year", Play.details("pro_year", true, "$59.99", 59990000));
        host.click("pro_member_buy_year_button");
        assertEquals(View.VISIBLE, host.find("layout_pay_google").getVisibility());
        host.click("layout_pay_google").click("btn_commit");
        // Play's answer to the billing flow: the purchase is made.
        screen.onPurchasesUpdated(Play.ok(), List.of(Play.purchase("pro_year", "tok" + user.email)));
        // The server has no payment for the order yet, so the screen reports it as not received
        // and the level stays Free.
        AppHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("has not been received"));
        LocalServer.Order order = server.lastOrder(user.email);
        assertEquals("google", order.channel);
        assertLevel("Free");

        // Once the server holds the payment, the same purchase delivered again is accepted and the
        // level becomes Pro.
        server.markOrderPaid(order.id);
        screen.onPurchasesUpdated(Play.ok(), List.of(Play.purchase("pro_year", "tok" + user.email)));
        AppHost.await(() -> screen.paymentResultDialog != null && screen.paymentResultDialog.isShowing());
        assertEquals("Payment successful", screen.paymentResultDialog.getContentView().getText().toString());
        assertLevel("Pro");
    }
}
