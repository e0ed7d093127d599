/*
 * Wraps one crypto primitive for FingerprintHelper. Each public constructor sets a single field
 * and leaves the other two null. The fields are typed Object because the AuthListener constructor
 * reuses mac for a listener, so anyone reading mac must check its type before casting.
 */
package app.fingerprint;

import biometric.AuthListener;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Holds one crypto primitive; the AuthListener constructor puts the listener in mac.
 */
public final class CryptoHolder {
    public final Object cipher;
    public final Object signature;
    public final Object mac;

    private CryptoHolder(Object cipher, Object signature, Object mac) {
        this.cipher = cipher;
        this.signature = signature;
        this.mac = mac;
    }

    public CryptoHolder(Cipher cipher) {
        this(cipher, null, null);
    }

    public CryptoHolder(Signature signature) {
        this(null, signature, null);
    }

    public CryptoHolder(Mac mac) {
        this(null, null, mac);
    }

    /**
     * Used by AuthCallbackHolder's wrapper, where mac holds the listener rather than a Mac.
     */
    public CryptoHolder(AuthListener listener) {
        this(null, null, listener);
    }
}
