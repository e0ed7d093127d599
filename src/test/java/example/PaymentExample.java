/*
 * Walks through an Omid terminal end to end. It installs only the Omid package so PSP detection
 * picks it, registers a fake binder as the print service, then sends each channel method in turn
 * and prints every answer. The payment app's reply is simulated with receiveResult, and the
 * receipt is a plain text file whose byte count the fake service prints.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tax.rima.app.MainActivity;

/**
 * Runs the app on an Omid terminal: Robolectric is the device, this class the Dart side, the
 * payment app and the print service.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
    @Test
    public void run() throws Exception {
        PackageInfo psp = new PackageInfo();
        psp.packageName = MainActivity.OMID_PACKAGE;
        // With no other PSP installed, the probe falls through to Omid.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(psp);
        Binder printService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Rejects parcels not headed by the IServicePrint descriptor.
                data.enforceInterface("ir.omidpayment.fourmainactions.IServicePrint");
                System.out.println("print service: " + data.createByteArray().length + " bytes printed");
                // Writes a no-exception header followed by one int as the reply.
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }
        };
        // Binding to this component hands over this binder, so onCreate's Omid bind connects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(MainActivity.OMID_PACKAGE, MainActivity.OMID_PRINT_SERVICE), printService);
        // setup() runs the lifecycle through onCreate, which detects the PSP and binds the print
        // service.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        File receipt = File.createTempFile("receipt", ".txt");
        Files.writeString(receipt.toPath(), "Total: 120000");
        send(activity, "getPSPName", null);
        send(activity, "supportsPrint", null);
        send(activity, "getCurrentSdkVersion", null);
        send(activity, "payByCard", Map.of("amount", "120000"));
        // payByCard started the Omid payment activity for result; this fetches that intent.
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("payment app: " + payment.intent.getAction() + " amount " + payment.intent.getStringExtra("amount"));
        // Answers with result 0 in PaymentData, the JSON shape the Omid branch accepts as success.
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, new Intent().putExtra("PaymentData", "{\"result\":0}"));
        // Prints through the fake binder when storage access is granted; otherwise the answer is
        // false and the access request opens.
        send(activity, "requestReceipt", Map.of("receiptPath", receipt.getPath()));
    }

    private static void send(MainActivity activity, String method, Map<String, Object> arguments) {
        // Delivers the call the way the Dart side would, and the reply prints success, error or
        // notImplemented prefixed by the method name.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(MainActivity.CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println(method + ": " + result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(method + ": error " + errorMessage);
            }

            public void notImplemented() {
                System.out.println(method + ": not implemented");
            }
        });
    }
}
