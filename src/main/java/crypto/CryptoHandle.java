/*
 * Typed counterpart of CryptoHolder, handed back in AuthOutcome. Each public constructor sets one
 * field and leaves the other two null.
 */
package crypto;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/** The crypto primitive that an authentication unlocked. */
public final class CryptoHandle {
    public final Cipher cipher;
    public final Signature signature;
    public final Mac mac;

    /**
     * All public constructors funnel through here, so each instance has at most one non-null
     * field.
     */
    private CryptoHandle(Cipher cipher, Signature signature, Mac mac) {
        this.cipher = cipher;
        this.signature = signature;
        this.mac = mac;
    }

    public CryptoHandle(Cipher cipher) {
        this(cipher, null, null);
    }

    public CryptoHandle(Signature signature) {
        this(null, signature, null);
    }

    public CryptoHandle(Mac mac) {
        this(null, null, mac);
    }
}
