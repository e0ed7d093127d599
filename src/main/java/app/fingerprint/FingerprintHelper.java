/*
 * Starts fingerprint authentication through the platform FingerprintManager, bridging the app's
 * cancellation handle and crypto holder to their platform counterparts. authenticate creates at
 * most one CancellationSignal per CancellationHandle and converts the crypto holder to a
 * CryptoObject. It then registers a FingerprintCallback that routes results back to the given
 * callback holder. When no manager is available the call returns without starting anything, so no
 * callback ever fires.
 */
package app.fingerprint;

import auth.AuthCallbackHolder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import cancellation.CancellationHandle;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

@SuppressWarnings("deprecation")
public final class FingerprintHelper {
    public final Context context;

    /**
     * Variant 1 stores the application context, which is not tied to an activity's lifetime; any
     * other value stores the passed context as is.
     */
    public FingerprintHelper(Context context, int variant) {
        switch (variant) {
            case 1:
                this.context = context.getApplicationContext();
                break;
            default:

                this.context = context;
        }

    }

    public static FingerprintManager getFingerprintManager(Context context) {
        FingerprintManager fingerprintManager = null;
        // On API 23 the manager is returned without checking the feature flag, on later versions
        // only if the device reports the fingerprint feature, and below 23 the result is null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT > Build.VERSION_CODES.M && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        return fingerprintManager;
    }

    public void authenticate(CryptoHolder crypto, CancellationHandle cancel, AuthCallbackHolder callback) {
        CancellationSignal cancelSignal = null;
        if (cancel != null) {
            // Locking on the handle means the platform signal is created once even if authenticate
            // runs on two threads; a handle cancelled before its signal existed gets the new
            // signal cancelled at once.
            synchronized (cancel) {
                if (cancel.platformSignal == null) {
                    CancellationSignal signal = new CancellationSignal();
                    cancel.platformSignal = signal;
                    if (cancel.isCanceled) signal.cancel();
                }
                cancelSignal = (CancellationSignal) cancel.platformSignal;
            }
        }



        FingerprintManager fingerprintManager = getFingerprintManager(this.context);

        if (fingerprintManager != null) {
            FingerprintManager.CryptoObject cryptoObj = null;

            // Same priority order as the callback uses; a null holder, or one with all three
            // fields null, authenticates without a CryptoObject.
            if (crypto != null) {
                if (crypto.cipher != null) {
                    cryptoObj =   new FingerprintManager.CryptoObject((Cipher) crypto.cipher);
                } else if (crypto.signature != null) {
                    cryptoObj =   new FingerprintManager.CryptoObject((Signature) crypto.signature);
                }  else if (crypto.mac != null) {
                    cryptoObj =   new FingerprintManager.CryptoObject((Mac) crypto.mac);
                }
            }
            fingerprintManager.authenticate(cryptoObj, cancelSignal, 0, new FingerprintCallback(callback), null);
        }
    }
}
