/*
 * Turns each activity lifecycle callback into a LifecycleEvent pushed onto a public
 * BehaviorSubject, so other code can subscribe and react to this activity's lifecycle.
 */
package com.solreto.note.recordPen;

import android.os.Bundle;

import com.solreto.note.core.BaseActivityList;

import io.reactivex.subjects.BehaviorSubject;

import lifecycle.LifecycleEvent;

public abstract class RxAppBaseActivity extends BaseActivityList {

    /**
     * A BehaviorSubject hands the latest event to each new subscriber, so late subscribers still
     * learn the current state.
     */
    public final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        // Teardown events (pause, stop, destroy) are sent before super while setup events are sent
        // after it, so subscribers always see the activity fully set up.
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

}
