/*
 * Base Service that publishes its lifecycle as events on a BehaviorSubject. Subclasses can use
 * lifecycle() or bindUntilEvent() to end subscriptions at a chosen event.
 */
package app.service;

import android.app.Service;
import android.content.Intent;

import io.reactivex.subjects.BehaviorSubject;

import lifecycle.LifecycleBinder;
import lifecycle.LifecycleObservable;
import lifecycle.LifecycleEvent;
import events.LifecycleHelper;

public abstract class LifecycleService extends Service {
    /**
     * A BehaviorSubject replays the latest event, so a late subscriber sees the current stage at
     * once.
     */
    private final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    public final LifecycleObservable lifecycle() {
        return LifecycleHelper.lifecycle(this.lifecycleSubject);
    }

    public final LifecycleObservable bindUntilEvent(LifecycleEvent event) {
        return LifecycleBinder.bindUntilEvent(this.lifecycleSubject, event);
    }

    public void onCreate() {
        super.onCreate();
        this.lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.lifecycleSubject.onNext(LifecycleEvent.START);
        this.lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    public void onDestroy() {
        // Services have no pause or stop callbacks, so all three closing events are emitted here
        // before the platform teardown.
        this.lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        this.lifecycleSubject.onNext(LifecycleEvent.STOP);
        this.lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
