package lifecycle;

/**
 * The lifecycle steps an activity or service publishes, in the order they happen.
 */
public enum LifecycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
