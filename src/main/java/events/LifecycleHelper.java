package events;

import io.reactivex.Observable;
import lifecycle.LifecycleEvent;
import lifecycle.LifecycleObservable;

/**
 * Exposes a lifecycle subject read-only.
 */
public final class LifecycleHelper {

    private LifecycleHelper() {
    }

    /**
     * All events of the lifecycle; a BehaviorSubject replays the latest one to a new subscriber.
     */
    public static LifecycleObservable lifecycle(Observable<LifecycleEvent> subject) {
        return new LifecycleObservable(subject.hide());
    }
}
