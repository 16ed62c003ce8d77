/*
 * Checks the recharge card and privilege screens against what LocalServer records for paid orders
 * and for exchanged card PINs. Each test signs in a fresh user and sets up the server through
 * user.paid or the cardPins setting. It then opens a screen and waits on its adapters or text
 * views until the server's data has arrived, and compares dates built by day with what is shown.
 * exchange resets the toast log before every attempt, so each answer it returns belongs to that
 * PIN.
 */
package com.solreto.note.pay;

import com.solreto.note.SignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.MyRechargeCardActivity;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.recordPen.newUI.ui.MyPrivilegeActivity;
import com.solreto.note.recordPen.newUI.ui.OfflineManagerActivity;
import com.solreto.note.recordPen.newUI.ui.RechargeNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's recharge cards (MyRechargeCardActivity) and membership privileges
 * (MyPrivilegeActivity), as the server keeps them after paid orders, and recharge cards exchanged
 * by their PIN (CardExchangeActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * 24 × 3600 × 1000 = 86,400,000 milliseconds. The product is widened to long by the 1000L
     * factor.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static String day(long millis) {
        // Formats with the ROOT locale, so a moment in the year 2025 on 3 March comes out as
        // 2025-03-03 whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }

    @Test
    public void cardsListTheBoughtMinutesAndTheFreeCard() {
        SignIn user = SignIn.fresh();
        user.paid(202);
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyRechargeCardActivity.class));
        MyRechargeCardActivity screen = (MyRechargeCardActivity) host.current;
        // The wait ends once the bought card and the free card are both loaded, so the text read
        // next contains both.
        AppHost.await(() -> screen.cardAdapter.getData().size() == 1 && screen.freeAdapter.getItemCount() == 1);
        String text = host.settle(200).screenText();
        assertTrue(text, text.contains("1000\n"));
        // After paid(202) the bought card runs 365 days from now and shows 1000 minutes, next to
        // the free card's 30.
        assertTrue(text, text.contains(day(System.currentTimeMillis() + 365 * DAY)));
        assertTrue(text, text.contains("30\n"));
        host.click("rlOk");
        // rlOk opens the recharge page without the offline tab selected.
        assertFalse(((RechargeNewActivity) host.current).offlineTabSelected);
    }

    @Test
    public void privilegesShowTheMembershipHeld() {
        SignIn user = SignIn.fresh();
        user.paid(103);
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), MyPrivilegeActivity.class));
        TextView minutes = (TextView) host.find("tvMinute");
        // After paid(103), both the minute count and the monthly figure show 1200, with an end
        // date 30 days from now.
        AppHost.await(() -> "1200".equals(minutes.getText().toString()));
        assertEquals("1200", ((TextView) host.find("tvMonth")).getText().toString());
        assertEquals(day(System.currentTimeMillis() + 30 * DAY), ((TextView) host.find("tvYear")).getText().toString());
    }

    @Test
    public void issuedCardsAreExchangedOnceAndAddTheirMinutes() {
        SignIn.fresh();
        // Two PINs the server will accept, worth 300 and 500 minutes.
        AppHost.server.settings().cardPins.put("CARD300", 300);
        AppHost.server.settings().cardPins.put("CARD500", 500);
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), OfflineManagerActivity.class))
                .click("cardPurchaseView");
        assertEquals("Please enter the card PIN", exchange(host, " "));
        assertEquals("This card PIN is not valid.", exchange(host, "NOCARD"));
        // The lowercase "card300" is accepted for CARD300. Asking for CARD300 again afterwards is
        // refused as used.
        assertEquals("300 minutes were added to your account.", exchange(host, "card300"));
        assertEquals("500 minutes were added to your account.", exchange(host, "CARD500"));
        assertEquals("This card has already been used.", exchange(host, "CARD300"));

        // The cards screen is started from the current screen and must now list both exchanged
        // cards.
        MyRechargeCardActivity cards = (MyRechargeCardActivity) host.start(new Intent(host.current, MyRechargeCardActivity.class)).current;
        AppHost.await(() -> cards.cardAdapter.getData().size() == 2);
        String text = host.settle(200).screenText();
        assertTrue(text, text.contains("500\n") && text.contains("300\n"));
        host.start(new Intent(host.current, RecordPenHomeActivity.class)).click("layMe");
        TextView minutes = (TextView) host.find("tvMembershipTime");
        // 300 + 500 from the cards plus the fresh account's 30 gives 830 minutes.
        AppHost.await(() -> minutes.getText().toString().equals("830/830 min"));
    }

    /** Types the PIN, taps Exchange and returns the toast the page shows. */
    private static String exchange(AppHost host, String pin) {
        // Clears earlier toasts; without this, the previous answer would end the wait at once.
        ShadowToast.reset();
        host.type("etPinNum", pin).click("tvExchange");
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
