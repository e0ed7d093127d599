/*
 * Robolectric tests for FingerprintHelper and FingerprintCallback that drive the shadowed
 * FingerprintManager and read what reaches AuthViewModel. One model is wrapped as the listener in
 * a CryptoHolder inside an AuthCallbackHolder, so results flow from platform to callback to
 * ViewModelAuthListener to live data. The cases cover success with and without crypto, gating on
 * awaitingResult, help from a background thread, a cancel issued before authentication, and a
 * device without the fingerprint feature.
 */
package app.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Looper;

import app.result.Pair;

import auth.AuthCallbackHolder;

import biometric.AuthOutcome;
import biometric.AuthViewModel;
import biometric.ViewModelAuthListener;

import cancellation.CancellationHandle;

import javax.crypto.Mac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AuthViewModel model = new AuthViewModel();
    private final AuthCallbackHolder holder = new AuthCallbackHolder(new CryptoHolder(new ViewModelAuthListener(model)));
    private final FingerprintHelper helper = new FingerprintHelper(context, 1);

    private ShadowFingerprintManager fingerprint(boolean feature) {
        // Sets or clears the fingerprint feature before returning the shadow; the last test shows
        // that nothing is started without the feature.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, feature);
        return Shadow.extract(context.getSystemService(FingerprintManager.class));
    }

    @Test
    public void successReachesTheModelWithoutAndWithCrypto() throws Exception {
        ShadowFingerprintManager fingerprint = fingerprint(true);
        // Without this, the listener drops the success and resultLiveData stays null.
        model.awaitingResult = true;
        helper.authenticate(null, null, holder);
        fingerprint.authenticationSucceeds();
        // A null CryptoHolder yields an outcome whose crypto is null.
        assertNull(model.resultLiveData.getValue().crypto);

        Mac mac = Mac.getInstance("HmacSHA256");
        // The helper is reused, so the second success overwrites the live data's value.
        helper.authenticate(new CryptoHolder(mac), null, holder);
        fingerprint.authenticationSucceeds();
        AuthOutcome outcome = model.resultLiveData.getValue();
        assertSame(mac, outcome.crypto.mac);
        // The test pins the reported authenticationType at 2.
        assertEquals(2, outcome.authenticationType);
    }

    @Test
    public void failurePostsOnlyWhileTheModelAwaitsAResult() {
        ShadowFingerprintManager fingerprint = fingerprint(true);
        helper.authenticate(null, null, holder);
        fingerprint.authenticationFails();
        // The first failure arrived while the model was not awaiting, so the failure live data was
        // never created.
        assertNull(model.failureLiveData);
        model.awaitingResult = true;
        fingerprint.authenticationFails();
        assertEquals(true, model.failureLiveData.getValue());
    }

    @Test
    public void helpIsPostedFromOtherThreadsAndErrorsReachTheModel() throws Exception {
        FingerprintCallback callback = new FingerprintCallback(holder);
        // Help arrives off the main thread, so postUpdate posts it instead of setting it.
        Thread sensor = new Thread(() -> callback.onAuthenticationHelp(1, "Press harder"));
        sensor.start();
        sensor.join();
        // Help is not gated on awaitingResult: the live data already exists but holds nothing
        // until the main looper runs.
        assertNull(model.helpMessageLiveData.getValue());
        // Draining the main looper delivers the posted help message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Press harder", model.helpMessageLiveData.getValue());

        callback.onAuthenticationError(7, "Too many attempts");
        // Unlike help, errors are dropped while the model is not awaiting a result.
        assertNull(model.errorLiveData);
        model.awaitingResult = true;
        callback.onAuthenticationError(7, "Too many attempts");
        // Pair compares by value, so a fresh pair equals the posted one.
        assertEquals(new Pair(7, "Too many attempts"), model.errorLiveData.getValue());
    }

    @Test
    public void anEarlierCancelCancelsTheNewSignal() {
        fingerprint(true);
        CancellationHandle cancel = new CancellationHandle();
        // Cancelling first only sets isCanceled, because no platform signal exists yet.
        cancel.cancel();
        helper.authenticate(null, cancel, holder);
        // The helper must have created the platform signal and cancelled it because the handle was
        // already cancelled.
        assertTrue(((CancellationSignal) cancel.platformSignal).isCanceled());
    }

    @Test
    public void withoutTheFeatureNothingIsCalledBack() {
        ShadowFingerprintManager fingerprint = fingerprint(false);
        model.awaitingResult = true;
        helper.authenticate(null, null, holder);
        // The shadow throws because authentication was never started without the feature.
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);
        assertNull(model.resultLiveData);
    }
}
