/*
 * Returns the exception held by a Failure, or null for any other value, including a successful
 * one.
 */
package app.result;

import java.io.Serializable;

public abstract class ResultUtils implements Serializable {
    public static Throwable exceptionOrNull(Object result) {
        return  (result instanceof Failure) ? ((Failure)result).exception : null;
    }
}
