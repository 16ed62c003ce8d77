/*
 * Tests offline language packs against the local server. openDownloads starts the download page
 * and waits for the server's language list, and tapEnglish taps row 0. Without a paid pack the tap
 * shows the no-minutes prompt and leads to RechargeNewActivity on its offline tab, where an unpaid
 * Alipay order changes nothing. With setmeal 401 paid, the pack is downloaded under
 * FilePathUtil.PATH and unzipped. Unzip state is read from preference flags made of
 * "sp_offline_unzip_success" plus a flag code, the same flags the offline switch on
 * OfflineManagerActivity checks before it turns the engine on.
 */
package com.solreto.note.pay;

import com.solreto.note.SignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.recordPen.newUI.ui.OfflineDetailedInstructionsActivity;
import com.solreto.note.recordPen.newUI.ui.OfflineManagerActivity;
import com.solreto.note.recordPen.newUI.ui.OfflinePurchaseDownloadActivity;
import com.solreto.note.recordPen.newUI.ui.RechargeNewActivity;
import com.solreto.note.recordPen.utils.FilePathUtil;
import com.solreto.note.translate.model.BltContant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.util.PrefsHelper;
import localserver.LocalServer;

/**
 * Offline language packs: bought (the test marks the order paid), downloaded and unzipped on
 * OfflinePurchaseDownloadActivity; not bought, they lead to the purchase; the offline switch.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackTest {
    private final LocalServer server = AppHost.server;

    /** The download page once the server's list has arrived. */
    private static AppHost openDownloads() {
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), OfflinePurchaseDownloadActivity.class));
        RecyclerView list = (RecyclerView) host.find("rlData");
        // Rows only exist once the server's list has arrived, and the 200 ms settle lays them out
        // so a view holder exists at position 0.
        AppHost.await(() -> list.getAdapter().getItemCount() > 0);
        return host.settle(200);
    }

    /** Taps the first language row (English). */
    private static AppHost tapEnglish(AppHost host) {
        // The list is looked up on the host's current activity because the host passed in may have
        // been returned from openDownloads.
        RecyclerView list = (RecyclerView) host.current.findViewById(R.id.rlData);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return host.settle(300);
    }

    private static boolean unzipped(String flag) {
        // The key is the prefix plus the flag code, for example "enUS" gives
        // "sp_offline_unzip_successenUS"; a missing key reads as false.
        return PrefsHelper.getBoolean("askSpName", "sp_offline_unzip_success" + flag, false);
    }

    @Test
    public void packNotBoughtLeadsToPurchaseAndStaysLockedWhileUnpaid() {
        SignIn user = SignIn.fresh();
        AppHost host = tapEnglish(openDownloads());
        assertTrue(host.screenText().contains("You have no offline minutes left"));
        // tvOk on the prompt leads to the recharge screen, which must open on its offline tab.
        host.click("tvOk");
        RechargeNewActivity recharge = (RechargeNewActivity) host.current;
        AppHost.await(() -> recharge.rechargePackageMode != null);
        assertTrue(recharge.offlineTabSelected);
        host.click("rlRecharge").click("layout_pay_alipay").click("btn_commit");
        AppHost.await(() -> host.screenText().contains("The payment failed. Please try again."));
        LocalServer.Order order = server.lastOrder(user.email);
        // The order is for an offline product, and the Alipay answer leaves it unpaid.
        assertEquals("offline", order.product.kind);
        assertFalse(order.paid);

        // Finishing the recharge screen and opening a new download page shows that the unpaid
        // order unlocked nothing: the prompt is back, no unzip flag is set and tvRecharge again
        // leads to the purchase.
        host.current.finish();
        AppHost again = tapEnglish(openDownloads());
        assertTrue(again.screenText().contains("You have no offline minutes left"));
        assertFalse(unzipped("enUS"));
        again.click("tvRecharge");
        assertTrue(again.current instanceof RechargeNewActivity);
    }

    @Test
    public void boughtPackIsDownloadedAndUnzipped() {
        SignIn user = SignIn.fresh();
        // Paying setmeal 401 for the user is what makes the English row offer a download instead
        // of the prompt.
        user.paid(401);
        // The data directory is given free blocks to report, so any free-space check on it finds
        // room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        AppHost host = tapEnglish(openDownloads()).click("tvDownload");
        // Both the English pack and the shared config must be unzipped before the download counts
        // as done.
        AppHost.await(() -> unzipped("enUS") && unzipped("config"));
        AppHost.await(() -> "Download complete".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The unpacked acoustic file is expected to be exactly 48 KiB, as served by the local
        // server.
        assertEquals(48 * 1024, new File(FilePathUtil.PATH, "offline/asr/enUS/acoustic.dat").length());
        assertTrue(new File(FilePathUtil.PATH, "offline/config/offline.cfg").isFile());
        // The server records the download on the account asynchronously, hence the wait.
        AppHost.await(() -> server.account(user.email).downloadedPacks.contains("enUS"));
        RecyclerView list = (RecyclerView) host.current.findViewById(R.id.rlData);
        host.settle(200);
        // After a settle the English row shows its downloaded marker.
        assertEquals(android.view.View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvHasDownload).getVisibility());
    }

    @Test
    public void offlineSwitchTurnsOnOnlyWithTwoUnzippedLanguages() throws InterruptedException {
        SignIn.fresh();
        Context app = RuntimeEnvironment.getApplication();
        // The translation sides the welcome screen sets: English and Chinese.
        TranslateLanModel[] sides = new com.google.gson.Gson().fromJson(
                BltContant.getAssetsJsonStr("default_language.json", app), TranslateLanModel[].class);
        PrefsHelper.putObject(app, "askSpName", "sp_translate_model_left", sides[0]);
        PrefsHelper.putObject(app, "askSpName", "sp_translate_model_right", sides[1]);
        AppHost host = new AppHost().start(new Intent(app, OfflineManagerActivity.class));
        Activity manager = host.current;
        // With no pack unzipped the switch leads to purchase and the offline engine setting stays
        // false.
        host.click("ivOfflineSwitch");
        assertTrue(host.current instanceof RechargeNewActivity);
        assertFalse(PrefsHelper.getBoolean("askSpName", "sp_use_offline_engine", false));

        // Two packs unzipped, as finished downloads leave them; the switch waits out its 700 ms.
        PrefsHelper.putBoolean("askSpName", "sp_offline_unzip_successjaJP", true);
        PrefsHelper.putBoolean("askSpName", "sp_offline_unzip_successkoKR", true);
        // Sleeping 750 ms clears the switch's wait after the first click with 50 ms to spare.
        Thread.sleep(750);
        // The click goes to the manager activity kept earlier, because host.current is now the
        // recharge screen.
        manager.findViewById(R.id.ivOfflineSwitch).performClick();
        assertTrue(PrefsHelper.getBoolean("askSpName", "sp_use_offline_engine", false));
        TranslateLanModel left = PrefsHelper.getObject(app, "askSpName", "sp_translate_model_left");
        TranslateLanModel right = PrefsHelper.getObject(app, "askSpName", "sp_translate_model_right");
        // Turning the engine on replaces both sides with the unzipped languages: jaJP on the left
        // and koKR on the right.
        assertEquals("jaJP", left.getFlagCode());
        assertEquals("koKR", right.getFlagCode());

        // The instructions row of the same page opens the instructions.
        manager.findViewById(R.id.instructionsView).performClick();
        // Robolectric records the started intent without launching it, so only its target class is
        // checked.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfflineDetailedInstructionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
