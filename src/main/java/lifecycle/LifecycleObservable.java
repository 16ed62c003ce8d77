package lifecycle;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * An observable of lifecycle events. Pass it to {@code takeUntil} to end a stream when it
 * emits, e.g. {@code source.takeUntil(service.bindUntilEvent(LifecycleEvent.DESTROY))}.
 */
public final class LifecycleObservable extends Observable<LifecycleEvent> {

    private final Observable<LifecycleEvent> source;

    public LifecycleObservable(Observable<LifecycleEvent> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super LifecycleEvent> observer) {
        source.subscribe(observer);
    }
}
