package lifecycle;

import io.reactivex.Observable;

/**
 * Builds the observables that mark the end of bound work.
 */
public final class LifecycleBinder {

    private LifecycleBinder() {
    }

    /**
     * Emits each time the lifecycle reaches the given event, and nothing for other events.
     */
    public static LifecycleObservable bindUntilEvent(Observable<LifecycleEvent> lifecycle, final LifecycleEvent event) {
        return new LifecycleObservable(lifecycle.filter(e -> e == event));
    }
}
