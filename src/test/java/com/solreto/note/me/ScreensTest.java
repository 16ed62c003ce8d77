/*
 * Opens the remaining screens, each by its class name string through open, and checks what each
 * one does. This includes closing, loading a page, showing stored values, reacting to a broadcast
 * or to the Bluetooth state, saving an edited record and returning ticked permissions. The first
 * test runs its screens one after another. It reuses a single host variable and sets the
 * preferences a screen reads just before starting it.
 */
package com.solreto.note.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.RecordMoreDialog;
import com.solreto.note.recordPen.model.RecordMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import api.ApiConfig;
import app.storage.MessageDatabaseHelper;
import app.util.PrefsHelper;

/**
 * The other screens of the area, each started as its caller starts it (or, where nothing starts
 * it, as declared), doing what its code does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Package prefix the screen names below are relative to.
     */
    private static final String PKG = "com.solreto.note.recordPen.";

    @Test
    public void theOtherScreensOpen() {
        // The language code used in the page addresses checked below, ending "/en_US".
        PrefsHelper.putString("askSpName", "defaultLanguage", "en_US");
        // Each pair is a screen name and the view that closes it. A null close view means the
        // screen is only checked to stay open.
        String[][] screens = {
                {"newUI.ui.PayCommonProblemActivity", "img_back"},
                {"newUI.ui.OfflineDetailedInstructionsActivity", "img_back"},
                {"newUI.ui.MoreBluetoothActivity", "ivClose"},
                {"NoDeviceFoundActivity", "img_back"},
                {"newUI.ui.RecordPenSearchActivity", "tvCancel"},
                {"newUI.permission.RequestSingleAuthorityActivity", "ivClose"},
                {"UIActivity", null},
        };
        for (String[] screen : screens) {
            AppHost host = open(PKG + screen[0], new Intent());
            assertFalse(screen[0], host.current.isFinishing());
            if (screen[1] != null) {
                assertTrue(screen[0], host.click(screen[1]).current.isFinishing());
            }
        }

        // The page address is passed in as the url extra, and the title extra must appear on the
        // screen.
        String importPage = ApiConfig.IMPORT_AUDIO_URL + "en_US";
        AppHost host = open(PKG + "WebViewActivity", new Intent().putExtra("url", importPage).putExtra("title", "导入音频"));
        assertTrue(host.screenText().contains("导入音频"));
        assertEquals(importPage, loaded(host));

        host = open(PKG + "newUI.ui.InstructionForUseActivity", new Intent()).click("llPenSoftware");
        assertEquals(PKG + "newUI.ui.RecorderPenInstructions", host.current.getClass().getName());
        // The instructions page address is the server's base address followed by the stored
        // language code.
        assertEquals(AppHost.server.baseUrl() + "/en_US", loaded(host));

        host = open(PKG + "newUI.ui.UserPrivacyAgreementActivity", new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming the privacy dialog closes the screen.
        assertTrue(host.click("tvOk").current.isFinishing());

        // Stored as two sizes joined by "+". The screen shows them joined by "/" once the size
        // broadcast arrives.
        PrefsHelper.putString("askSpName", "SP_BLE_DEVICE_SPACE_SIZE", "120M+7456M");
        host = open(PKG + "newUI.ui.RecordPenSpaceActivity", new Intent());
        host.current.sendBroadcast(new Intent("ACTION_RECORD_GET_RECORD_SIZE_SUCCESS"));
        assertTrue(host.settle(100).screenText().contains("120M/7456M"));

        // A one-element array, because the lambda cannot assign a local variable.
        int[] chosen = {0};
        RecordMoreDialog more = new RecordMoreDialog();
        // The dialog is shown over the space screen that is already open, and ivFontAdd reports
        // code 3.
        more.moreListener = (view, code) -> chosen[0] = code;
        more.show(((FragmentActivity) host.current).getSupportFragmentManager(), "more");
        host.settle(100).click("ivFontAdd");
        assertEquals(3, chosen[0]);
        // The same tap also stores the big font size.
        assertEquals("SP_BLE_RECORD_FONT_SIZE_BIG", PrefsHelper.getString("askSpName", "SP_BLE_RECORD_FONT_SIZE"));

        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host = open(PKG + "RecordPenGuideActivity", new Intent());
        // With Bluetooth off, the guide is still open after 1100 ms.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(host.current.isFinishing());
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once Bluetooth is on, another 1100 ms is enough for the guide to close and start
        // RecordPenDiscoverActivity.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(host.current.isFinishing());
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PKG + "RecordPenDiscoverActivity", next.getComponent().getClassName());

        host = open(PKG + "RecordPenSpaceManageActivity", new Intent());
        // The screen shows "Calculating storage" until sizes arrive.
        assertTrue(host.screenText().contains("Calculating storage"));
    }

    @Test
    public void theEditedTextIsSavedAndReturned() {
        MessageDatabaseHelper records = new MessageDatabaseHelper(RuntimeEnvironment.getApplication());
        RecordMessage message = new RecordMessage();
        // A nanoTime-based client id keeps the record apart from those of other runs. It is
        // inserted first so the edit screen has a stored row to update.
        message.setCliendId("edit" + System.nanoTime());
        message.setContent("Meeting at ten");
        records.insertMessage(message);

        AppHost host = open(PKG + "newUI.ui.RecordPenEditActivity", new Intent().putExtra("recordMessage", message))
                .type("etContent", "Meeting at eleven").click("tvSave");
        assertTrue(host.current.isFinishing());
        RecordMessage returned = (RecordMessage) Shadows.shadowOf(host.current).getResultIntent().getSerializableExtra("recordMessage");
        assertEquals("Meeting at eleven", returned.getContent());
        // The edit is both returned to the caller and written to the database.
        assertEquals("Meeting at eleven", records.findByClientId(message.getCliendId()).getContent());
    }

    @Test
    public void thePermissionScreenReturnsTheTickedPermissions() {
        AppHost host = open(PKG + "newUI.permission.RequestAllAuthorityActivity", new Intent())
                .click("statusCheckBox").click("llLocation").click("rlOpen");
        Activity screen = host.current;
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE)),
                Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("permissionList"));
    }

    private static AppHost open(String screen, Intent intent) {
        // Sets the class by name on the given intent, keeping its extras.
        return new AppHost().start(intent.setClassName(RuntimeEnvironment.getApplication(), screen));
    }

    private static String loaded(AppHost host) {
        // The address last loaded into the screen's webView.
        WebView page = host.current.findViewById(R.id.webView);
        return Shadows.shadowOf(page).getLastLoadedUrl();
    }
}
