package cache;

import holder.CacheValue;

import java.util.Map;

/**
 * A key and the weakly held value it maps to, as returned by WeakValueMap.entrySet(). The entry
 * is a snapshot: it cannot write back to the map.
 */
public class CacheEntry implements Map.Entry<String, CacheValue> {

    private final String key;
    private final WeakEntry reference;

    public CacheEntry(String key, WeakEntry reference) {
        this.key = key;
        this.reference = reference;
    }

    @Override
    public String getKey() {
        return key;
    }

    /** The value, or null once it has been collected. */
    @Override
    public CacheValue getValue() {
        return (CacheValue) reference.get();
    }

    @Override
    public CacheValue setValue(CacheValue value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) other;
        Object value = getValue();
        return (key == null ? entry.getKey() == null : key.equals(entry.getKey()))
                && (value == null ? entry.getValue() == null : value.equals(entry.getValue()));
    }

    @Override
    public int hashCode() {
        Object value = getValue();
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return key + "=" + getValue();
    }
}
