/*
 * Drives a minimal RxAppBaseActivity and a minimal LifecycleService through Robolectric
 * controllers and checks that each one emits the six lifecycle events in order. It also checks
 * that a stream cut by takeUntil on a bound event stops exactly at that event, and that the
 * offline pin hint dialog closes and calls its listener. Each test subscribes right after create,
 * before any later step is driven. Values pushed into a PublishSubject between steps show which
 * subscriptions were still open at each point.
 */
package com.solreto.note.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static lifecycle.LifecycleEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.recordPen.RxAppBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

import app.dialog.OfflinePinHintDialog;
import app.service.LifecycleService;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import lifecycle.LifecycleBinder;
import lifecycle.LifecycleEvent;

/**
 * The lifecycle publishers (RxAppBaseActivity, LifecycleService) and work bound to their events,
 * and the offline pin hint dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** The minimum activity: no layout, so BaseActivity skips its view setup. */
    public static class Screen extends RxAppBaseActivity {
        @Override public void initData() { }
        @Override public int getLayoutId(Bundle bundle) { return 0; }
        @Override public void bindEvents() { }
        @Override public void onRefresh() { }
    }

    /** The minimum service. */
    public static class Worker extends LifecycleService {
        /**
         * Returns null because the test only starts the service and never binds to it.
         */
        @Override public IBinder onBind(Intent intent) { return null; }
    }

    /**
     * The order both publishers must emit across a full run. It is compared as an exact sequence,
     * so an extra, missing or reordered event fails.
     */
    private static final List<LifecycleEvent> ALL = Arrays.asList(CREATE, START, RESUME, PAUSE, STOP, DESTROY);

    @Test
    public void activityPublishesItsLifecycleAndPinHintCallsBack() {
        // Only create is run here, so the observers below attach before START and see every later
        // event live.
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).create();
        Screen screen = c.get();
        TestObserver<LifecycleEvent> events = screen.lifecycleSubject.test();
        PublishSubject<String> work = PublishSubject.create();
        // The stream completes when PAUSE is emitted. "a" is sent after resume and gets through,
        // but "b" is sent after pause and is dropped.
        TestObserver<String> bound = work.takeUntil(
                LifecycleBinder.bindUntilEvent(screen.lifecycleSubject, PAUSE)).test();
        c.start().resume();
        work.onNext("a");

        // The hint shows over the screen; its button closes it, then calls the sure listener.
        OfflinePinHintDialog dialog = new OfflinePinHintDialog(screen);
        View[] clicked = new View[1];
        dialog.setSureListener(v -> clicked[0] = v);
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_sure).performClick();
        // Runs what the click left queued on the main looper. Without this, the dialog may still
        // report that it is showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotNull(clicked[0]);

        c.pause();
        work.onNext("b");
        bound.assertValues("a").assertComplete();
        c.stop().destroy();
        // The subscriber came in after create and got it replayed, then every later event.
        events.assertValueSequence(ALL);
    }

    @Test
    public void servicePublishesItsLifecycleAndEndsBoundWork() {
        ServiceController<Worker> c = Robolectric.buildService(Worker.class).create();
        Worker worker = c.get();
        TestObserver<LifecycleEvent> events = worker.lifecycle().test();
        PublishSubject<String> work = PublishSubject.create();
        // Two cuts on one source: one ends at STOP, the other at RESUME. Each value sent shows
        // which cuts were still open when it was sent.
        TestObserver<String> untilStop = work.takeUntil(worker.bindUntilEvent(STOP)).test();
        TestObserver<String> untilResume = work.takeUntil(worker.bindUntilEvent(RESUME)).test();
        work.onNext("a");
        // Starting the command emits START and RESUME. This ends untilResume, so "b" reaches only
        // untilStop.
        c.startCommand(0, 1);
        work.onNext("b");
        untilResume.assertValues("a").assertComplete();
        untilStop.assertValues("a", "b").assertNotComplete();
        // Destroy emits the remaining events through DESTROY. This completes untilStop, so "c"
        // reaches neither observer.
        c.destroy();
        work.onNext("c");
        untilStop.assertValues("a", "b").assertComplete();
        events.assertValueSequence(ALL);
        // A fresh subscriber after destroy gets DESTROY at once, so lifecycle() hands the latest
        // event to new subscribers.
        assertEquals(DESTROY, worker.lifecycle().blockingFirst());
    }
}
