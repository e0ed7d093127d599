/*
 * Computes a value once, lazily, with double-checked locking: the volatile field is read without a
 * lock, and only while it still holds the uninitialized marker do callers lock and run the
 * initializer. After a successful run the initializer is dropped, and every later call returns the
 * stored value, even if that value is null.
 */
package app.result;

import function.Initializer;

import java.io.Serializable;

import util.Checks;

public final class SynchronizedLazy implements LazyValue, Serializable {
    public SynchronizedLazy(Initializer initializer) {
        super();
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    public Initializer initializer;

    public volatile Object value;

    public final Object lock;

    public final Object getValue() {
        Object published = this.value;
        // Fast path: once the value is published, no lock is taken.
        if (published != UninitializedValue.INSTANCE) {
            return published;
        } else {
            synchronized(this.lock) {
                Object current = this.value;
                Object result;
                // Rechecked under the lock because another thread may have finished initializing
                // while this one waited.
                if (current != UninitializedValue.INSTANCE) {
                    result = current;
                } else {
                    Initializer init = this.initializer;
                    Checks.checkNotNull(init);
                    result = init.initialize();
                    this.value = result;
                    // Clearing the initializer releases what it references; if initialize throws
                    // instead, value stays the marker and the initializer is kept, so a later call
                    // retries.
                    this.initializer = null;
                }

                return result;
            }
        }
    }

    public final String toString() {
        // toString never triggers initialization; before the first computation it returns a fixed
        // message instead.
        return this.value != UninitializedValue.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
