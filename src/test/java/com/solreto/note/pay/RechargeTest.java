/*
 * Recharges minutes on RechargeNewActivity's online tab through the pay-channel dialog. open()
 * starts the screen with go_buy_online set, as the card page does, and waits for
 * rechargePackageMode. Clicking rlRecharge opens the dialog. Alipay orders are answered unpaid,
 * the agreement toggle llTreaty decides whether the dialog may open, invitation codes registered
 * on the server lower the shown prices, and Google purchases are fed to onPurchasesUpdated using
 * product details the test puts in.
 */
package com.solreto.note.pay;

import com.solreto.note.SignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solreto.note.AppHost;
import com.solreto.note.recordPen.newUI.ui.RechargeNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.LocalServer;

/**
 * Recharging minutes on RechargeNewActivity's online tab through PayChannelDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private final LocalServer server = AppHost.server;

    /** The recharge screen on its online tab, as the card page opens it, once packages arrived. */
    private static AppHost open() {
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), RechargeNewActivity.class)
                .putExtra("go_buy_online", true));
        RechargeNewActivity screen = (RechargeNewActivity) host.current;
        // Unlike the membership screen, no settle follows, so the tests click as soon as the
        // packages are in.
        AppHost.await(() -> screen.rechargePackageMode != null);
        return host;
    }

    @Test
    public void alipayRechargeIsAnsweredUnpaid() {
        SignIn user = SignIn.fresh();
        // The default package is setmeal 301 at 35.0, and the dialog must show that price.
        AppHost host = open().click("rlRecharge");
        assertTrue(host.screenText().contains("35.0"));
        host.click("layout_pay_alipay").click("btn_commit");
        AppHost.await(() -> host.screenText().contains("The payment failed. Please try again."));
        LocalServer.Order order = server.lastOrder(user.email);
        assertEquals("alipay", order.channel);
        assertEquals(301, order.product.setmealId);
        assertFalse(order.paid);
    }

    @Test
    public void onlineRechargeNeedsTheAgreement() {
        SignIn user = SignIn.fresh();
        // The agreement starts accepted: the first llTreaty click withdraws it, so rlRecharge gets
        // a toast and no dialog; the second click accepts it again and the dialog opens.
        AppHost host = open().click("llTreaty").click("rlRecharge");
        assertEquals("Please read and agree to the purchase agreement first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        host.click("llTreaty").click("rlRecharge");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opening the dialog alone creates no order.
        assertNull(server.lastOrder(user.email));
    }

    @Test
    public void invitationCodeIsCheckedAndLowersThePrices() {
        SignIn user = SignIn.fresh();
        // The code is built from the email's hash, so each fresh user gets its own, for example
        // "F" followed by digits.
        String code = "F" + Math.abs(user.email.hashCode());
        // The server accepts the code and maps it to "0.8"; any other code is unknown to it.
        server.settings().invitationCodes.put(code, "0.8");
        AppHost host = open().click("tvInvitationCode").click("btnSureInvite");
        assertEquals("Please enter your invitation code", ShadowToast.getTextOfLatestToast());
        // An unknown code is rejected by the server, which the screen reports with a toast after
        // the request returns.
        host.type("etInvitationCode", "NOSUCHCODE").click("btnSureInvite");
        AppHost.await(() -> "The invitation code could not be redeemed".equals(ShadowToast.getTextOfLatestToast()));
        host.type("etInvitationCode", code).click("btnSureInvite");
        // A redeemed code shows the already-invited row, the lowered price $3.99 and the code
        // itself, and the server stores the code on the account.
        AppHost.await(() -> host.find("rlAlreadyInvited").getVisibility() == View.VISIBLE);
        AppHost.await(() -> host.settle(100).screenText().contains("$3.99"));
        assertTrue(host.screenText().contains(code));
        assertEquals(code, server.account(user.email).invitationCode);
    }

    @Test
    public void googleRechargeIsReportedToTheServer() {
        SignIn user = SignIn.fresh();
        AppHost host = open();
        RechargeNewActivity screen = (RechargeNewActivity) host.current;
        // Google Play's answer to the details query the screen makes once billing connects.
        screen.productDetailsMap.put("recharge_300", Play.details("recharge_300", false, "$4.99", 4990000));
        host.click("rlRecharge");
        assertEquals(View.VISIBLE, host.find("layout_pay_google").getVisibility());
        assertTrue(host.screenText().contains("$4.99"));
        host.click("layout_pay_google").click("btn_commit");
        screen.onPurchasesUpdated(Play.ok(), List.of(Play.purchase("recharge_300", "tok" + user.email)));
        // The server has no payment for the order yet, so the screen reports it as not received.
        AppHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("has not been received"));
        LocalServer.Order order = server.lastOrder(user.email);
        assertEquals("google", order.channel);
        // Google orders carry Play's price in micros, "4990000", where the Alipay order carried
        // "398.0"-style decimal prices.
        assertEquals("4990000", order.amount);

        // Marking the order paid and delivering the same purchase again makes the server confirm
        // it.
        server.markOrderPaid(order.id);
        screen.onPurchasesUpdated(Play.ok(), List.of(Play.purchase("recharge_300", "tok" + user.email)));
        AppHost.await(() -> screen.confirmDialog != null && screen.confirmDialog.isShowing());
        // The server confirmed it; the purchase then goes to Play to be consumed, and Play, absent
        // here, refuses, so the screen reports the payment as failed.
        assertEquals("The payment failed. Please try again.", screen.confirmDialog.getContentView().getText().toString());
    }
}
