/*
 * Immutable two-value tuple. Equality compares both elements, and the hash is 31 times the first
 * element's hash plus the second's, with null counting as 0.
 */
package app.result;

import java.io.Serializable;

import util.Checks;

public final class Pair implements Serializable {

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object first;
    public final Object second;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Pair)) {
            return false;
        } else {
            // Short-circuits: the second elements are compared only when the first ones are equal.
            if (!Checks.areEqual(this.first, ((Pair) obj).first)) {
                return false;
            } else {
                return Checks.areEqual(this.second, ((Pair) obj).second);
            }
        }
    }

    public final int hashCode() {
        // For example, a first hash of 2 and a second hash of 5 give 2*31+5 = 67, while the
        // swapped pair gives 5*31+2 = 157.
        int firstHash = (first != null ? first.hashCode() : 0) * 31;
        return firstHash + (second != null ? second.hashCode() : 0);
    }

    public final String toString() {
        return "(" + first + ", " + second + ')';
    }
}
