/*
 * Adapts platform fingerprint callbacks to the app's authentication listener, which is reached
 * through owner.wrapper, a CryptoHolder whose mac field holds that listener. Errors are forwarded
 * unchanged. Failures and help messages are posted to LiveData on the view model that the
 * listener's reference still points to. Success unwraps the platform CryptoObject first into a
 * CryptoHolder and then into a CryptoHandle, and reports it as an outcome.
 */
package app.fingerprint;

import auth.AuthCallbackHolder;

import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;

import androidx.lifecycle.MutableLiveData;

import biometric.AuthListener;
import biometric.AuthOutcome;
import biometric.AuthViewModel;
import biometric.ViewModelAuthListener;

import crypto.CryptoHandle;

import java.lang.ref.Reference;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    public final AuthCallbackHolder owner;

    public FingerprintCallback(AuthCallbackHolder owner) {
        super();
        this.owner = owner;
    }

    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        CryptoHolder wrapper = (CryptoHolder) owner.wrapper;
        ((AuthListener) wrapper.mac).onError(errMsgId, errString);
    }

    public void onAuthenticationFailed() {
        CryptoHolder wrapper = (CryptoHolder) owner.wrapper;
        ViewModelAuthListener listener = (ViewModelAuthListener) wrapper.mac;
        Reference reference = listener.modelReference;
        // A failure is posted only while the model still exists and is awaiting a result; a
        // cleared reference or a model not awaiting a result drops it without any signal.
        if (reference.get() != null && ((AuthViewModel) reference.get()).awaitingResult) {
            AuthViewModel model = (AuthViewModel) reference.get();
            // The LiveData is created lazily, so the first failure allocates it before posting
            // true.
            if (model.failureLiveData == null)
                model.failureLiveData = new MutableLiveData<>();
            AuthViewModel.postUpdate(model.failureLiveData, true);
        }

    }

    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        CryptoHolder wrapper = (CryptoHolder) owner.wrapper;
        ViewModelAuthListener listener = (ViewModelAuthListener) wrapper.mac;
        Reference reference = listener.modelReference;
        // Unlike failures, help text is posted whenever the model is still reachable, whatever
        // awaitingResult says.
        if (reference.get() != null) {
            AuthViewModel model = (AuthViewModel) reference.get();
            if (model.helpMessageLiveData == null)
                model.helpMessageLiveData = new MutableLiveData<>();
            AuthViewModel.postUpdate(model.helpMessageLiveData, helpString);
        }

    }

    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        FingerprintManager.CryptoObject cryptoObj = result.getCryptoObject();
        CryptoHolder internalCryptoObject = null;

        // The first non-null of cipher, signature and MAC wins, in that order; a null CryptoObject
        // or one holding none of them leaves internalCryptoObject null.
        if ((cryptoObj != null ? cryptoObj.getCipher() : null) != null) {
            internalCryptoObject =  new CryptoHolder(cryptoObj.getCipher());
        }  else if ((cryptoObj != null ? cryptoObj.getSignature() : null) != null){
            internalCryptoObject =   new CryptoHolder(cryptoObj.getSignature());
        }  else if ((cryptoObj != null ? cryptoObj.getMac() : null) != null) {
            internalCryptoObject =   new CryptoHolder(cryptoObj.getMac());
        }

        // The holder is unwrapped again in the same cipher, signature, MAC order; with no crypto
        // object, crypto stays null and the outcome carries no crypto handle.
        CryptoHandle crypto = null;
        if (internalCryptoObject != null) {
            Cipher cipher = (Cipher) internalCryptoObject.cipher;
            if (cipher != null) {
                crypto = new CryptoHandle(cipher);
            } else {
                Signature signature = (Signature) internalCryptoObject.signature;
                if (signature != null) {
                    crypto = new CryptoHandle(signature);
                } else {
                    Mac mac = (Mac) internalCryptoObject.mac;
                    if (mac != null) {
                        crypto = new CryptoHandle(mac);
                    }
                }
            }
        }
        // The result type is fixed to the biometric constant whether or not crypto is present.
        AuthOutcome outcome = new AuthOutcome(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
        CryptoHolder wrapper = (CryptoHolder) owner.wrapper;
        ((AuthListener) wrapper.mac).onSucceeded(outcome);
    }
}
