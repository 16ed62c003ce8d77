/*
 * Maps string keys to CacheValues, holding each value only through a weak reference built by the
 * factory, so a mapped value can still be garbage-collected. Reads unwrap the reference and treat
 * a cleared one as absent. Writes, removals, size and isEmpty sweep out cleared entries through
 * purgeStale. keySet returns the backing map's own key set, while entrySet and values return fresh
 * collections holding only live values.
 */
package cache;

import holder.CacheValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WeakValueMap implements Map {
    /**
     * Holds WeakEntry objects made by factory, not the values themselves; every read here casts
     * what it finds to WeakEntry.
     */
    public final HashMap entries = new HashMap();
    /**
     * Decides which reference type wraps each stored value; entrySet also uses it to wrap the
     * values it copies.
     */
    public final WeakEntry.ReferenceFactory factory;

    public WeakValueMap() {
        // Default factory wraps each value in a plain WeakEntry.
        this(new WeakEntry.ReferenceFactory() {
            @Override
            public WeakEntry create(CacheValue value) {
                return new WeakEntry(value);
            }
        });
    }

    public WeakValueMap(WeakEntry.ReferenceFactory factory) {
        this.factory = factory;
    }

    /** Drops entries whose values have already been garbage-collected. */
    public final void purgeStale() {
        // Removal goes through the iterator, so the HashMap is changed without a
        // ConcurrentModificationException.
        Iterator iterator = this.entries.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            WeakEntry reference = (WeakEntry)entry.getValue();
            if(reference.isCleared()) {
                iterator.remove();
            }
        }

    }

    @Override
    public CacheValue get(Object key) {
        WeakEntry reference = (WeakEntry)this.entries.get(key);
        // A missing key and a collected value both give null.
        return reference != null?(CacheValue)reference.get():null;
    }

    public CacheValue cacheValue(String key, CacheValue value) {
        // Replaces any earlier reference for the key, then sweeps, so dead entries do not pile up
        // between reads.
        this.entries.put(key, this.factory.create(value));
        this.purgeStale();
        return value;
    }

    @Override
    public void clear() {
        this.entries.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        // A key whose value has been collected counts as absent even before any sweep.
        return this.entries.containsKey(key) && this.get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        Iterator iterator = this.entries.values().iterator();

        WeakEntry reference;
        // Stops at the first reference whose live inner value is the same object as the
        // argument's; cleared references never match, and an empty map returns false.
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            reference = (WeakEntry)iterator.next();
        } while(!reference.refersToValue(value));

        return true;
    }

    @Override
    public CacheValue remove(Object key) {
        WeakEntry reference = (WeakEntry)this.entries.remove(key);
        this.purgeStale();
        // The referent may already be collected, so removing a present key can still return null.
        return reference != null?(CacheValue)reference.get():null;
    }

    @Override
    public Set entrySet() {
        HashSet result = new HashSet();
        Iterator iterator = this.entries.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            WeakEntry reference = (WeakEntry)entry.getValue();
            if(!reference.isCleared()) {
                // Only live references are copied, and each copy gets a new reference from factory
                // rather than sharing the stored one.
                result.add(new CacheEntry((String)entry.getKey(), this.factory.create((CacheValue)reference.get())));
            }
        }

        return result;
    }

    @Override
    public boolean isEmpty() {
        this.purgeStale();
        return this.entries.isEmpty();
    }

    @Override
    public Set keySet() {
        // Returned directly, so it can include keys whose values are gone, and removing a key from
        // it removes it from the map.
        return this.entries.keySet();
    }

    @Override
    public Object put(Object key, Object value) {
        // The old value is read before storing so it can be returned; a collected old value comes
        // back as null.
        CacheValue previous = this.get(key);
        // Keys must be Strings and values CacheValues, or the casts throw ClassCastException.
        this.cacheValue((String)key, (CacheValue)value);
        return previous;
    }

    @Override
    public void putAll(Map map) {
        Iterator iterator = map.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // Each entry goes through cacheValue, so a sweep runs after every single insert.
            this.cacheValue((String)entry.getKey(), (CacheValue)entry.getValue());
        }

    }

    @Override
    public int size() {
        // Sweeps first so the count leaves out values that have already been collected.
        this.purgeStale();
        return this.entries.size();
    }

    @Override
    public Collection values() {
        ArrayList result = new ArrayList();
        Iterator iterator = this.entries.values().iterator();

        while(iterator.hasNext()) {
            WeakEntry reference = (WeakEntry)iterator.next();
            if(!reference.isCleared()) {
                result.add((CacheValue)reference.get());
            }
        }

        return result;
    }
}
