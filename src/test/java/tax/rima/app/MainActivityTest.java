/*
 * Robolectric tests of MainActivity, one PSP per test. start installs a single PSP package,
 * optionally registers a binder for its print service and builds the activity. call sends one
 * channel method and returns the newest reply collected by the shared Result, which records
 * successes as values, errors as "error: " plus the message, and notImplemented as a marker. pay
 * drives a full payment round trip. The tests cover info answers, each PSP's payment result
 * parsing, SEP's missing support, Fanap and Omid printing, and a print deferred until all-files
 * access is granted.
 */
package tax.rima.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Grows across the calls in a test. lastReply reads the end of it, and only pay clears it.
     */
    private final List<Object> replies = new ArrayList<>();
    private final MethodChannel.Result reply = new MethodChannel.Result() {
        public void success(Object result) {
            replies.add(result);
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replies.add("error: " + errorMessage);
        }

        public void notImplemented() {
            replies.add("notImplemented");
        }
    };
    private MainActivity activity;

    private void start(String pspPackage, ComponentName printService, IBinder binder) {
        PackageInfo psp = new PackageInfo();
        psp.packageName = pspPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(psp);
        // Tests that never print pass a null binder, so no service is registered.
        if (binder != null)
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(printService, binder);
        // setup() runs onCreate, so the PSP probe and any print bind happen here, after the
        // package is installed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Object call(String method, String key, Object value) {
        // Every call carries a one-entry map built from key and value.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send(MainActivity.CHANNEL, new MethodCall(method, Collections.singletonMap(key, value)), reply);
        return lastReply();
    }

    private Object lastReply() {
        // Returns null instead of throwing when nothing has replied yet.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    /** Pays, then answers the payment app's intent with the given result. */
    private Object pay(int requestCode, int resultCode, Intent data) {
        // Clearing first makes the returned reply come from this payment's result rather than an
        // earlier call.
        replies.clear();
        call("payByCard", "amount", 1000);
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        // The request code shows which branch payByCard took: 2 for Sepehr, 3 for Fanap, 4 for
        // Omid.
        assertEquals(requestCode, payment.requestCode);
        // The Integer 1000 arrives as the string "1000".
        assertEquals("1000", payment.intent.getStringExtra("amount"));
        // receiveResult goes through onActivityResult, which produces the reply read next.
        shadowOf(activity).receiveResult(payment.intent, resultCode, data);
        return lastReply();
    }

    private static String receipt(int width) throws Exception {
        File file = File.createTempFile("receipt", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank PNG of the given width and height 100; only its size matters to the tests.
            Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void answersPspNamePrintSupportAndSdkVersion() {
        start(MainActivity.FANAP_PACKAGE, null, null);
        assertEquals("fanap", call("getPSPName", "", null));
        assertEquals(true, call("supportsPrint", "", null));
        // Expects the SDK level of the Robolectric runtime, which is 35 here.
        assertEquals(35, call("getCurrentSdkVersion", "", null));
        // A method name the handler does not know gets notImplemented.
        assertEquals("notImplemented", call("refund", "", null));
    }

    @Test
    public void sepehrPaymentSucceedsOnlyWithCodeZero() {
        start(MainActivity.SEPEHR_PACKAGE, null, null);
        // " 00 " succeeds, so surrounding spaces and leading zeros are tolerated; "05" gives false
        // rather than an error.
        assertEquals(true, pay(2, Activity.RESULT_OK, new Intent().putExtra("resultCode", " 00 ")));
        assertEquals(false, pay(2, Activity.RESULT_OK, new Intent().putExtra("resultCode", "05")));
        // A missing resultCode or a cancelled activity gives an error instead of false.
        assertEquals("error: Sepehr transaction failed", pay(2, Activity.RESULT_OK, new Intent().putExtra("amount", "1000")));
        assertEquals("error: Sepehr transaction failed", pay(2, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void fanapPaymentAnswersStatusAndFailsWithoutData() {
        start(MainActivity.FANAP_PACKAGE, null, null);
        Bundle data = new Bundle();
        data.putBoolean("STATUS", true);
        // The STATUS in Fanap's DATA bundle becomes the answer; an empty bundle gives an error.
        assertEquals(true, pay(3, Activity.RESULT_OK, new Intent().putExtra("DATA", data)));
        assertEquals("error: Fanap transaction failed", pay(3, Activity.RESULT_OK, new Intent().putExtra("DATA", new Bundle())));
    }

    @Test
    public void omidPaymentReadsResultAndFailsOnMalformedData() {
        start(MainActivity.OMID_PACKAGE, null, null);
        // OmidPay's PaymentData is JSON whose result 0 means success; unparsable JSON or a missing
        // extra gives an error.
        assertEquals(true, pay(4, Activity.RESULT_OK, new Intent().putExtra("PaymentData", "{\"result\":0}")));
        assertEquals("error: OmidPay transaction failed", pay(4, Activity.RESULT_OK, new Intent().putExtra("PaymentData", "{")));
        assertEquals("error: OmidPay transaction failed", pay(4, Activity.RESULT_OK, new Intent().putExtra("amount", "1000")));
    }

    @Test
    public void sepHasNoPaymentOrPrint() {
        start(MainActivity.SEP_PACKAGE, null, null);
        // SEP is detected but has no payment or print branch, so both calls get notImplemented.
        assertEquals("notImplemented", call("payByCard", "amount", 1000));
        assertEquals("notImplemented", call("requestReceipt", "receiptPath", "receipt.png"));
    }

    @Test
    public void fanapPrintsTheReceiptScaledThroughItsMessenger() throws Exception {
        HandlerThread service = new HandlerThread("print");
        service.start();
        LinkedBlockingQueue<Message> printed = new LinkedBlockingQueue<>();
        // Each message is copied into the queue because the looper recycles the original once it
        // is handled.
        Messenger messenger = new Messenger(new Handler(service.getLooper(), msg -> printed.add(Message.obtain(msg))));
        start(MainActivity.FANAP_PACKAGE, new ComponentName(MainActivity.FANAP_PACKAGE, MainActivity.FANAP_PRINT_SERVICE), messenger.getBinder());

        // Fanap answers true at once and prints on another thread, hence the timed poll.
        assertEquals(true, call("requestReceipt", "receiptPath", receipt(2048)));
        Message msg = printed.poll(5, TimeUnit.SECONDS);
        assertEquals(1, msg.what);
        // The 2048×100 receipt arrives scaled to 1024 wide and 100*1024/2048 = 50 high.
        assertEquals(1024, ((Bitmap) msg.obj).getWidth());
        assertEquals(50, ((Bitmap) msg.obj).getHeight());
    }

    /**
     * Counts binder transactions so a test can tell whether a print ran.
     */
    private int printed;
    /** The print service's binder: answers with the number of bytes it was sent. */
    private final Binder omidPrintService = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            printed++;
            data.enforceInterface("ir.omidpayment.fourmainactions.IServicePrint");
            byte[] receipt = data.createByteArray();
            reply.writeNoException();
            // Transaction code 1 answers with the byte count and any other code with -1, so a
            // wrong code shows up in the assertion.
            reply.writeInt(code == 1 ? receipt.length : -1);
            return true;
        }
    };

    @Test
    public void omidPrintsTheReceiptThroughItsBinderService() throws Exception {
        start(MainActivity.OMID_PACKAGE, new ComponentName(MainActivity.OMID_PACKAGE, MainActivity.OMID_PRINT_SERVICE), omidPrintService);
        String path = receipt(300);
        // The answer equals the PNG file's length, so the whole file was sent as bytes.
        assertEquals((int) new File(path).length(), call("requestReceipt", "receiptPath", path));
    }

    @Test
    public void printWaitsForStorageAccessFromTheSettingsScreen() throws Exception {
        start(MainActivity.OMID_PACKAGE, new ComponentName(MainActivity.OMID_PACKAGE, MainActivity.OMID_PRINT_SERVICE), omidPrintService);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denies all-files access so requestReceipt has to defer.
        shadowOf(appOps).setMode("android:manage_external_storage", Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);

        // With access denied, the answer is false and the settings screen opens with code 1 before
        // anything is printed.
        assertEquals(false, call("requestReceipt", "receiptPath", receipt(300)));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        assertEquals(0, printed);

        shadowOf(appOps).setMode("android:manage_external_storage", Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Returning from settings with access allowed runs the stored print exactly once.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, printed);
        // A second resume finds pendingAction cleared and prints nothing more.
        activity.resumePendingAction();
        assertEquals(1, printed);
    }
}
