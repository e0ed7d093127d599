package biometric;

import crypto.CryptoHandle;

/** A successful authentication: its crypto primitive, or null, and its type. */
public final class AuthOutcome {
    public final CryptoHandle crypto;
    public final int authenticationType;

    public AuthOutcome(CryptoHandle crypto, int authenticationType) {
        this.crypto = crypto;
        this.authenticationType = authenticationType;
    }
}
