package com.solreto.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * The phone's part, under Robolectric: starts the local server and the app's screens, stands in
 * for the user's finger (type, click) and follows the screens each one starts, printing each
 * screen's class and the texts it shows.
 */
public class AppHost {
    /**
     * One local server for the whole run: the app reads its address once, from the app.server
     * setting.
     */
    public static final LocalServer server = LocalServer.start(0);

    static {
        System.setProperty("app.server", server.baseUrl());
    }

    public final List<String> log = new ArrayList<>();
    public Activity current;

    /**
     * Starts the launcher activity as the phone would.
     */
    public AppHost launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.solreto.note.Ac_Welcome");
        return start(intent);
    }

    /**
     * Starts a declared activity with the given intent (its extras included).
     */
    public AppHost start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            print();
            follow();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * Lets the main looper and the app's background work run for a while: delayed posts such as
     * the splash delay, and replies from the server.
     */
    public AppHost settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return follow();
    }

    /**
     * Runs the main looper until the condition holds (server replies arrive on it), or fails
     * after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts the screens the current one asked for, in order.
     */
    public AppHost follow() {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                say("(outside the app: " + next + ")");
                continue;
            }
            start(next);
        }
        return this;
    }

    public AppHost click(String idName) {
        View view = find(idName);
        say("click " + idName);
        view.performClick();
        return settle(300);
    }

    public AppHost type(String idName, String text) {
        View view = find(idName);
        ((EditText) view).setText(text);
        say("type " + idName + " = " + text);
        return this;
    }

    /**
     * A view by its id name, in the dialog on top if one is showing, else in the current screen.
     */
    public View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = current.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("No view " + idName + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    /**
     * Prints the current screen's class and the texts it shows, then those of a showing dialog.
     */
    public AppHost print() {
        say("== " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
        texts(current.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            say("   [dialog]");
            texts(dialog.getWindow().getDecorView(), "     ");
        }
        return this;
    }

    /**
     * The texts of the showing dialog or the current screen, joined, for tests to look into.
     */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        collect(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView(), out);
        return out.toString();
    }

    private void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private void texts(View root, String indent) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        for (String line : out.toString().split("\n")) {
            if (!line.isEmpty()) {
                say(indent + line);
            }
        }
    }

    private void say(String line) {
        log.add(line);
        System.out.println(line);
    }
}
