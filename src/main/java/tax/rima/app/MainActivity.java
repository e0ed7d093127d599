/*
 * Hosts the Flutter UI and serves its method channel by handing each call to a PaymentHandler. The
 * terminal's PSP is detected once, lazily, by probing installed packages. onCreate uses it to bind
 * Fanap's or Omid's print service, payByCard uses it to pick the payment app and request code, and
 * requestReceipt uses it to choose how a receipt is printed. Activity and permission results are
 * wrapped and passed to a new PaymentHandler keyed by request code. A print that is blocked on
 * storage access waits in pendingAction until resumePendingAction runs it.
 */
package tax.rima.app;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import activityresult.ActivityOutcome;

import app.paymentchannel.PaymentHandler;
import app.paymentchannel.ReceiptPrintThread;
import app.paymentchannel.ServiceConnector;
import app.psp.PspInfo;
import app.result.NotImplementedError;
import app.result.SynchronizedLazy;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import printer.PrintServiceHolder;

/**
 * Answers Flutter's payment channel and binds the terminal's PSP print service.
 */
public final class MainActivity extends FlutterActivity {
    /**
     * The Dart side and the tests must send to this exact name.
     */
    public static final String CHANNEL = "app.paymentchannel";

    // The PSP apps of a terminal: set these to the terminal's package names, payment actions and
    // print-service classes.
    public static final String SEPEHR_PACKAGE = "psp.sepehr";
    public static final String SEPEHR_PAYMENT_ACTION = "psp.sepehr.PAYMENT";
    public static final String SEP_PACKAGE = "psp.sep";
    public static final String FANAP_PACKAGE = "psp.fanap";
    public static final String FANAP_PAYMENT_ACTION = "psp.fanap.PAYMENT";
    public static final String FANAP_PRINT_SERVICE = "psp.fanap.PrintService";
    public static final String OMID_PACKAGE = "ir.omidpayment.fourmainactions";
    public static final String OMID_PAYMENT_ACTION = "ir.omidpayment.fourmainactions.PAYMENT";
    public static final String OMID_PRINT_SERVICE = "ir.omidpayment.fourmainactions.PrintService";

    /**
     * payByCard reads its amount argument, so it must be set before payByCard runs.
     */
    public MethodCall methodCall;
    public MethodChannel.Result pendingResult;
    /**
     * Holds bindService's return for the Fanap print service.
     */
    public boolean printServiceBound;
    public Messenger printServiceMessenger;
    /**
     * Filled by the Omid ServiceConnector. printReceipt reads its printService directly, so the
     * connection must arrive before an Omid print.
     */
    public final PrintServiceHolder printServiceHolder = new PrintServiceHolder();
    private ServiceConnector printConnection;
    /**
     * Set by requestReceipt when storage access is missing; resumePendingAction clears it before
     * running it.
     */
    private Callable<Object> pendingAction;

    // The terminal's PSP: the first one whose payment app is installed.
    public final SynchronizedLazy pspInfo = new SynchronizedLazy(() -> {
        // The order sets priority: if Sepehr and Omid are both installed, Sepehr wins. The second
        // argument is true exactly for the two PSPs that requestReceipt accepts.
        if (isInstalled(SEPEHR_PACKAGE)) return new PspInfo(PspInfo.SEPEHR, false);
        if (isInstalled(SEP_PACKAGE)) return new PspInfo(PspInfo.SEP, false);
        if (isInstalled(FANAP_PACKAGE)) return new PspInfo(PspInfo.FANAP, true);
        if (isInstalled(OMID_PACKAGE)) return new PspInfo(PspInfo.OMID, true);
        return new PspInfo(PspInfo.UNKNOWN, false);
    });

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; that exception is
            // the only signal of absence used here.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int pspId() {
        // The first call runs the probe in pspInfo; later calls reuse the cached PspInfo.
        return ((PspInfo) pspInfo.getValue()).pspId;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Every channel call goes to a PaymentHandler built with code 0.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler(new PaymentHandler(this, 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only Fanap and Omid bind a print service; other PSPs leave printConnection null, which
        // onDestroy checks.
        switch (pspId()) {
            case PspInfo.FANAP:
                // Fanap's connector gets the activity itself.
                printConnection = new ServiceConnector(this, 0);
                printServiceBound = bindService(new Intent().setComponent(new ComponentName(FANAP_PACKAGE, FANAP_PRINT_SERVICE)), printConnection, BIND_AUTO_CREATE);
                break;
            case PspInfo.OMID:
                // Omid's connector gets only the holder to fill with the bound PrintService.
                printConnection = new ServiceConnector(printServiceHolder, 1);
                bindService(new Intent().setComponent(new ComponentName(OMID_PACKAGE, OMID_PRINT_SERVICE)), printConnection, BIND_AUTO_CREATE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when onCreate created a connection.
        if (printConnection != null) unbindService(printConnection);
        super.onDestroy();
    }

    /** Starts the PSP app's payment for result; its answer reaches PaymentHandler by request code. */
    public void payByCard() {
        String action;
        String packageName;
        int requestCode;
        // Request codes 2, 3 and 4 tell onActivityResult which PSP answered; code 1 is used for
        // the storage settings screen.
        switch (pspId()) {
            case PspInfo.SEPEHR:
                action = SEPEHR_PAYMENT_ACTION;
                packageName = SEPEHR_PACKAGE;
                requestCode = 2;
                break;
            case PspInfo.FANAP:
                action = FANAP_PAYMENT_ACTION;
                packageName = FANAP_PACKAGE;
                requestCode = 3;
                break;
            case PspInfo.OMID:
                action = OMID_PAYMENT_ACTION;
                packageName = OMID_PACKAGE;
                requestCode = 4;
                break;
            // SEP and unknown PSPs throw here, and the channel caller sees notImplemented.
            default:
                throw new NotImplementedError();
        }
        Object amount = methodCall.argument("amount");
        // The amount goes as its string form: an Integer 1000 becomes "1000", and a missing
        // argument becomes "null".
        Intent intent = new Intent(action).setPackage(packageName).putExtra("amount", String.valueOf(amount));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Prints the receipt through the PSP's print service. Without storage access the print waits
     * for it, access is asked for and false is returned.
     */
    public Object requestReceipt(String path) throws Exception {
        // Omid with access answers with printData's result at once; without access the answer is
        // false and the print is deferred.
        int psp = pspId();
        if (psp != PspInfo.FANAP && psp != PspInfo.OMID) throw new NotImplementedError();
        if (hasStorageAccess()) return printReceipt(psp, path);
        // The deferred action checks access again, so if access is still denied on return it
        // yields false without printing.
        pendingAction = () -> hasStorageAccess() ? printReceipt(psp, path) : false;
        // From Android 11 (R), all-files access is granted on a settings screen opened with
        // request code 1; earlier versions ask for the read permission with code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())), 1);
        else
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        return false;
    }

    private Object printReceipt(int psp, String path) throws Exception {
        if (psp == PspInfo.FANAP) {
            // Fanap prints on a separate thread and answers true without waiting for the print to
            // finish.
            new ReceiptPrintThread(this, path).start();
            return true;
        }
        // Omid sends the file's raw bytes over the binder, and the channel answer is whatever
        // printData returns.
        return printServiceHolder.printService.printData(Files.readAllBytes(Paths.get(path)));
    }

    private boolean hasStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow("android:manage_external_storage", Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
        return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Runs the action that waited for storage access, once. */
    public void resumePendingAction() {
        Callable<Object> action = pendingAction;
        // Cleared before the call, so a second resume finds nothing and the action runs at most
        // once.
        pendingAction = null;
        if (action == null) return;
        try {
            action.call();
        } catch (Exception e) {
            // Failures are only logged and nothing is returned to any caller.
            Log.e("resumePendingAction", "run: ", e);
        }
    }

    /** The receipt image, scaled down to width when it is wider. */
    public static Bitmap loadReceipt(int width, String path) {
        // decodeFile returns null for a missing or undecodable file, and that null is passed
        // through.
        Bitmap receipt = BitmapFactory.decodeFile(path);
        if (receipt == null || receipt.getWidth() <= width) return receipt;
        // The height keeps the aspect ratio using integer division: at 2048×100 with width 1024
        // the height is 100*1024/2048 = 50.
        return Bitmap.createScaledBitmap(receipt, width, receipt.getHeight() * width / receipt.getWidth(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh handler keyed by this request code decides whether the result comes from a PSP
        // payment or from the settings screen.
        new PaymentHandler(this, requestCode).onActivityResult(new ActivityOutcome(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is read because a single permission is requested; an empty array
        // counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Uses code 0 and passes a Boolean rather than an ActivityOutcome.
        new PaymentHandler(this, 0).onActivityResult(granted);
    }
}
