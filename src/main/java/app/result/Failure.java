/*
 * Wraps a non-null Throwable as the failed case of a result value, which
 * ResultUtils.exceptionOrNull unwraps. Equality and hashing follow the wrapped exception, so two
 * wrappers around the same exception object compare equal.
 */
package app.result;

import java.io.Serializable;

import util.Checks;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        super();
        Checks.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    public final boolean equals(Object other) {
        return other instanceof Failure && Checks.areEqual(this.exception, ((Failure) other).exception);
    }

    public final int hashCode() {
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
