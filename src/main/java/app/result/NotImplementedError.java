/*
 * Error thrown for an operation without an implementation; PaymentHandler answers it with
 * notImplemented.
 */
package app.result;

public final class NotImplementedError extends Error {
    public NotImplementedError() {
        super("An operation is not implemented.");
    }
}
