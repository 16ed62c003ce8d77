/*
 * Makes an empty WeakValueMap on every get() call, while the provider itself is one shared
 * instance held as a constant in the nested holder class.
 */
package cache;

import provider.Provider;

public final class CacheProvider implements Provider {

    public static WeakValueMap createMap() {
        return new WeakValueMap();
    }

    public static CacheProvider getInstance() {
        return CacheProvider.InstanceHolder.getInstance();
    }

    @Override
    public WeakValueMap get() {
        // Each call builds a new map, so two callers of get() never see each other's entries.
        return createMap();
    }

    /** Holds the shared instance, created on first use. */
    public abstract static class InstanceHolder {

        /**
         * Runs once, when the holder class is initialized, so every getInstance call returns this
         * same object.
         */
        public static final CacheProvider INSTANCE = new CacheProvider();

        public static CacheProvider getInstance() {
            return INSTANCE;
        }
    }
}
