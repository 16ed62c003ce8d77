/*
 * Weak reference to a CacheValue that can test its referent against another CacheValue and report
 * whether the collector has cleared it. A cleared reference is treated as empty: it matches
 * nothing and hashes to 0.
 */
package cache;

import holder.CacheValue;

import java.lang.ref.WeakReference;

public class WeakEntry extends WeakReference {

    public WeakEntry(CacheValue value) {
        super(value);
    }

    public boolean refersToValue(Object other) {
        CacheValue value = (CacheValue)this.get();
        // Compares the inner values by identity, unlike equals below, which uses equals(); a
        // cleared referent or an argument that is not a CacheValue gives false.
        return other instanceof CacheValue && value != null && value.getValue() == ((CacheValue)other).getValue();
    }

    public boolean isCleared() {
        return this.get() == null;
    }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof WeakReference)) {
            return false;
        } else {
            WeakReference otherReference = (WeakReference)other;
            CacheValue value = (CacheValue)this.get();
            Object otherValue = otherReference.get();
            // A cleared reference equals nothing, itself included.
            return value != null && otherValue instanceof CacheValue && value.getValue().equals(((CacheValue)otherValue).getValue());
        }
    }

    @Override
    public int hashCode() {
        return this.get() != null?((CacheValue)this.get()).hashCode():0;
    }

    public interface ReferenceFactory {

        WeakEntry create(CacheValue value);
    }
}
