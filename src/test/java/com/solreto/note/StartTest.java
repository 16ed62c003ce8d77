package com.solreto.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solreto.note.login.ui.Ac_LoginOrRegister;
import com.solreto.note.recordPen.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PrefsHelper;

/**
 * The start job: the launcher opens the guide after the splash; agreeing to the privacy dialog
 * stores the consent and the server's global settings; paging through the guide reaches the
 * login hub; a later start shows the guide without the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughTheGuideToTheLoginHub() {
        AppHost host = new AppHost().launch().settle(2500);
        assertEquals(GuideActivity.class, host.current.getClass());
        assertTrue(host.screenText().contains("Privacy Policy"));

        host.click("tvOk");
        AppHost.await(() -> PrefsHelper.getObject(RuntimeEnvironment.getApplication(), "askSpName", "sp_global_setting") != null);
        assertTrue(PrefsHelper.getBoolean("askSpName", "sp_consent_to_privacy_agreement", false));

        for (int page = 0; page < 4; page++) {
            host.click("rlStart");
        }
        assertEquals(Ac_LoginOrRegister.class, host.current.getClass());
        assertNotNull(host.current.findViewById(R.id.rlLogin));

        AppHost again = new AppHost().launch().settle(2500);
        assertEquals(GuideActivity.class, again.current.getClass());
        assertFalse(again.screenText().contains("Privacy Policy"));
    }
}
