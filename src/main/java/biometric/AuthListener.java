/*
 * Receives how an authentication ends: an error code with its message, or an outcome.
 */
package biometric;

public interface AuthListener {
    void onError(int errorCode, CharSequence errorMessage);

    void onSucceeded(AuthOutcome outcome);
}
