package com.solreto.note;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import http.HttpClientHolder;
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
     * Whether follow() also creates the services the app starts, as the phone would (the start
     * command sets it; tests create the services they need themselves).
     */
    public boolean runServices;
    /** The screens started so far, oldest first. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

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
            ActivityController<? extends Activity> running = runningInstance(intent, type);
            if (running != null) {
                deliverNewIntent(running, intent);
                return this;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(controller);
            current = controller.get();
            print();
            follow();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * The live instance an intent goes to instead of a new one, as the manifest's launch mode
     * says: any live one for singleTask, the top one for singleTop; else null.
     */
    private ActivityController<? extends Activity> runningInstance(Intent intent, Class<? extends Activity> type) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            if (activity.getClass() == type && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || (mode == ActivityInfo.LAUNCH_SINGLE_TOP && activity == current))) {
                return screens.get(i);
            }
            if (mode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                return null;
            }
        }
        return null;
    }

    /**
     * Brings a running screen back with a new intent: the screens above it close, as for a
     * singleTask screen, and it gets onNewIntent.
     */
    private void deliverNewIntent(ActivityController<? extends Activity> running, Intent intent) {
        for (int i = screens.indexOf(running) + 1; i < screens.size(); i++) {
            screens.get(i).get().finish();
        }
        current = running.get();
        say("(back to " + current.getClass().getSimpleName() + " with a new intent)");
        running.newIntent(intent);
        print();
        follow();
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
     * Runs the main looper until every request the app has sent has handed its reply to its
     * caller (or fails after ten seconds).
     */
    public static void awaitReplies() {
        try {
            Field calls = HttpClientHolder.class.getDeclaredField("calls");
            calls.setAccessible(true);
            Set<?> pending = (Set<?>) calls.get(HttpClientHolder.getInstance());
            await(pending::isEmpty);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
        while (runServices && (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, next).create().startCommand(0, 1);
                say("(service " + type.getSimpleName() + " started)");
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return this;
    }

    public AppHost click(String idName) {
        View view = find(idName);
        say("click " + idName);
        view.performClick();
        return settle(300);
    }

    /**
     * Clicks the first showing view whose text contains the given text (a list row, say), in the
     * dialog on top if one is showing, else in the current screen.
     */
    public AppHost clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
        View view = withText(root, text);
        if (view == null) {
            throw new IllegalArgumentException("No view showing \"" + text + "\" on " + current.getClass().getSimpleName());
        }
        say("click \"" + text + "\"");
        view.performClick();
        return settle(300);
    }

    private View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
