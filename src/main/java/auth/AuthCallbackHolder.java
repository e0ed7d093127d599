package auth;

/** Holds the wrapper that FingerprintCallback reads: a CryptoHolder whose mac is the AuthListener. */
public final class AuthCallbackHolder {
    public final Object wrapper;

    public AuthCallbackHolder(Object wrapper) {
        this.wrapper = wrapper;
    }
}
