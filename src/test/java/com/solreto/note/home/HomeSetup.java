package com.solreto.note.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solreto.note.AppHost;
import com.solreto.note.SignIn;
import com.solreto.note.R;
import com.solreto.note.login.model.LoginModel;
import com.solreto.note.recordPen.RecordPenHomeActivity;
import com.solreto.note.recordPen.fragment.AllRecordFragment;
import com.solreto.note.recordPen.model.RecordMessage;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


/**
 * What the home tests share: a fresh account logged in and saved as the app saves it, an audio
 * file made with ffmpeg, and the user's ways into the recordings list (rows, swipe menu items).
 */
public final class HomeSetup {

    private HomeSetup() {
    }

    static LoginModel logIn(String email) {
        return SignIn.fresh(email).login;
    }

    /** A 2 s, 440 Hz WAV made by ffmpeg, named name.wav in dir. */
    static File sineWav(File dir, String name) throws IOException, InterruptedException {
        File wav = new File(dir, name + ".wav");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", "-ar", "16000", wav.getAbsolutePath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return wav;
    }

    /** Shares the file into the app as another app would; the launcher screen forwards it home. */
    static AppHost share(AppHost host, File audio) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/wav")
                .setClassName(RuntimeEnvironment.getApplication(), "com.solreto.note.Ac_Welcome")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
        return host.start(send).settle(2500);
    }

    /** Opens home from the launcher with the saved login, after the splash. */
    static AppHost openHome(AppHost host) {
        host.launch().settle(2500);
        assertEquals(RecordPenHomeActivity.class, host.current.getClass());
        return host;
    }

    static AllRecordFragment list(Activity home) {
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllRecordFragment) {
                return (AllRecordFragment) fragment;
            }
        }
        throw new AssertionError("no list on " + home);
    }

    /** The names of the recordings the list holds, in order. */
    static List<String> names(Activity home) {
        List<String> names = new ArrayList<>();
        List<RecordMessage> data = list(home).recordAdapter.getData();
        for (RecordMessage message : data) {
            names.add(message.getName());
        }
        return names;
    }

    /** Waits until the list holds a recording with this name. */
    public static void awaitRow(AppHost host, String name) {
        AppHost.await(() -> names(host.current).contains(name));
        host.settle(300);
    }

    /** The row (its content, the part a tap reaches) that shows this name. */
    public static View row(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rlData);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.tvName);
            if (title != null && name.equals(title.getText().toString())) {
                View content = child.findViewById(R.id.rlRootView);
                return content == null ? child : (View) content.getParent();
            }
        }
        throw new AssertionError("no row " + name + " on " + screen.getClass().getSimpleName());
    }

    /** Taps an item ("Edit", "Delete") of the swipe menu of the row showing this name. */
    static void swipeMenu(AppHost host, String name, int itemText) {
        View row = row(host.current, name);
        while (!(row instanceof SwipeMenuLayout)) {
            row = (View) row.getParent();
        }
        ((SwipeMenuLayout) row).smoothOpenRightMenu();
        View item = withText(row, host.current.getString(itemText));
        ((View) item.getParent()).performClick();
        host.settle(300);
    }

    /** Pulls the list down with a finger, as far as a refresh needs. */
    static void pull(AppHost host, View refresh) {
        long time = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 820, MotionEvent.ACTION_UP, x, 800, 0));
        frames(host, 1000);
    }

    /**
     * Runs the screen for a while drawing its frames at the clock's time, as the display would:
     * view animations and the drawer's slide advance only while the window is drawn.
     */
    static void frames(AppHost host, long millis) {
        View decor = host.current.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (long t = 0; t < millis; t += 50) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            host.settle(50);
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
