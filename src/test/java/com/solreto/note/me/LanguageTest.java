/*
 * Opens the translation and recognition language pickers and taps their list rows, finding each
 * row by its visible text through rowWith and texts. When a picker started for a result finishes,
 * pickedAndReturned passes its result intent to the caller with receiveResult and points
 * host.current back at the caller. The caller then stores the choice under the left and right
 * preference keys. Before each test, defaultPair writes the pair from default_language.json to
 * those keys, so each test starts from the same languages.
 */
package com.solreto.note.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreto.note.AppHost;
import com.solreto.note.R;
import com.solreto.note.recordPen.Ac_ChangeTransLan;
import com.solreto.note.recordPen.RecordPenInterpretationRecordingActivity;
import com.solreto.note.recordPen.SelectLangActivity;
import com.solreto.note.recordPen.SelectOfflineLangActivity;
import com.solreto.note.recordPen.model.TranslateLanModel;
import com.solreto.note.translate.model.BltContant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.util.PrefsHelper;

/**
 * The translation language pickers, started for a result by the interpreting screen: the choice
 * comes back as selectedLang, and the caller keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** The pair the app sets at its first start: English on the left, Chinese on the right. */
    @Before
    public void defaultPair() {
        // The asset holds a list of two TranslateLanModel entries: index 0 becomes the left
        // language and index 1 the right.
        List<TranslateLanModel> pair = new Gson().fromJson(BltContant.getAssetsJsonStr("default_language.json",
                RuntimeEnvironment.getApplication()), new TypeToken<List<TranslateLanModel>>() { }.getType());
        PrefsHelper.putObject(RuntimeEnvironment.getApplication(), "askSpName", "sp_translate_model_left", pair.get(0));
        PrefsHelper.putObject(RuntimeEnvironment.getApplication(), "askSpName", "sp_translate_model_right", pair.get(1));
    }

    @Test
    public void twoTranslationLanguagesAreChosenAndReturned() {
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), RecordPenInterpretationRecordingActivity.class));
        // Kept because host.current moves to each picker and has to be set back to this screen
        // after every choice.
        Activity caller = host.current;

        host.click("tvLeft");
        assertEquals(SelectLangActivity.class, host.current.getClass());
        RecyclerView groups = host.current.findViewById(R.id.rlData);
        // Two taps in rlData: first a row showing "English(", then a row showing "United Kingdom",
        // which together return enGB.
        tapRow(host, groups, "English(");
        tapRow(host, groups, "United Kingdom");
        assertEquals("enGB", pickedAndReturned(host, caller).getFlagCode());

        // After the search, the row is looked up in rlSearchData, the search result list, and not
        // in rlData.
        host.click("tvRight").click("etSearch").type("etSearch", "deu").type("etSearch", "fran");
        tapRow(host, host.current.findViewById(R.id.rlSearchData), "Fran");
        assertEquals("frFR", pickedAndReturned(host, caller).getFlagCode());

        // The choices reached the preferences only because pickedAndReturned handed the results to
        // the caller.
        assertEquals("enGB", saved("sp_translate_model_left").getFlagCode());
        assertEquals("frFR", saved("sp_translate_model_right").getFlagCode());
        String labels = host.screenText();
        // The assertion message is the screen text, so a failure shows which labels were there.
        assertTrue(labels, labels.contains("United Kingdom") && labels.contains("France"));
    }

    @Test
    public void anOfflineLanguageWithoutItsPackIsNotChosen() {
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SelectOfflineLangActivity.class).putExtra("isLeft", true));
        RecyclerView list = host.current.findViewById(R.id.rlData);
        // Gives the list time to lay out its rows before they are counted.
        host.settle(200);
        // With no unzip flag for frFR, tapping the row starts OfflinePurchaseDownloadActivity
        // instead of returning a choice.
        rowWith(list, "Français").performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.solreto.note.recordPen.newUI.ui.OfflinePurchaseDownloadActivity", next.getComponent().getClassName());
        assertFalse(host.current.isFinishing());
        assertTrue(host.click("ivBack").current.isFinishing());

        // The flag key is the prefix followed by the flag code. With it set to true, the same tap
        // returns the language.
        PrefsHelper.putBoolean("askSpName", "sp_offline_unzip_successfrFR", true);
        // A new host and picker are needed because the previous picker was closed with ivBack.
        host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SelectOfflineLangActivity.class).putExtra("isLeft", true));
        host.settle(200);
        rowWith(host.current.findViewById(R.id.rlData), "Français").performClick();
        assertTrue(host.current.isFinishing());
        TranslateLanModel picked = (TranslateLanModel) Shadows.shadowOf(host.current).getResultIntent().getSerializableExtra("selectedLang");
        assertEquals("frFR", picked.getFlagCode());
    }

    @Test
    public void theRecognitionLanguageListReturnsTheTappedOne() {
        // The code extra marks the current language, which the list prefixes with "√ ".
        AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), Ac_ChangeTransLan.class).putExtra("code", "enUS"));
        RecyclerView list = host.current.findViewById(R.id.rlData);
        host.settle(200);
        assertTrue(texts(list), texts(list).contains("√ English"));
        // The click goes to the row's tvName view, not to the row itself.
        rowWith(list, "Français").findViewById(R.id.tvName).performClick();
        assertTrue(host.current.isFinishing());
        Intent result = Shadows.shadowOf(host.current).getResultIntent();
        assertEquals("frFR", result.getStringExtra("code"));
        assertEquals("Français", result.getStringExtra("name"));
    }

    /**
     * Settles before the lookup so the rows exist, and after the click so the work the click
     * starts has run.
     */
    private static void tapRow(AppHost host, RecyclerView list, String text) {
        host.settle(200);
        rowWith(list, text).performClick();
        host.settle(200);
    }

    /** The row of a list that shows the text. */
    private static View rowWith(RecyclerView list, String text) {
        // Only the rows the RecyclerView currently has attached are searched, so a row that is not
        // laid out is not found. The error lists every row text that was seen.
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String shown = texts(row);
            if (shown.contains(text)) {
                return row;
            }
            seen.append(shown).append(" | ");
        }
        throw new AssertionError("No row with " + text + " in " + seen);
    }

    /**
     * Collects text depth first: a TextView gives its own text, and a ViewGroup joins its
     * children's texts with spaces. Any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return out.toString();
    }

    /** The picker's answer, handed back to the screen that asked for it, as Android does. */
    private static TranslateLanModel pickedAndReturned(AppHost host, Activity caller) {
        // The picker must have finished with RESULT_OK before its result is passed on.
        Activity picker = host.current;
        assertTrue(picker.isFinishing());
        ShadowActivity result = Shadows.shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The picker's own intent stands in for the request, followed by the code and the data as
        // the caller would receive them.
        Shadows.shadowOf(caller).receiveResult(picker.getIntent(), result.getResultCode(), result.getResultIntent());
        host.current = caller;
        return (TranslateLanModel) result.getResultIntent().getSerializableExtra("selectedLang");
    }

    private static TranslateLanModel saved(String key) {
        return PrefsHelper.getObject(RuntimeEnvironment.getApplication(), "askSpName", key);
    }
}
