/*
 * Serves a Flutter method channel and also receives activity results for card payment requests.
 * onMethodCall stores the call and its Result on the activity before dispatching, because
 * payByCard returns without answering and the matching onActivityResult answers later through
 * activity.pendingResult. actionType decides how an activity result is read: 1 and unrecognised
 * values resume a pending action, while 2, 3 and 4 each decode a different provider's reply into
 * true, false or an error. The payment branches rely on an earlier onMethodCall having set
 * activity.methodCall.
 */
package app.paymentchannel;

import activityresult.ActivityOutcome;
import activityresult.ResultCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;

import app.psp.PspInfo;
import app.result.NotImplementedError;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import tax.rima.app.MainActivity;

public final class PaymentHandler implements MethodChannel.MethodCallHandler, ResultCallback {
    public final MainActivity activity;
    // Selects which activity result this callback handles.
    public final int actionType;

    public PaymentHandler(MainActivity activity, int action) {
        super();
        actionType = action;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each call replaces the stored call and Result, and onActivityResult answers whichever
        // was stored last.
        activity.methodCall = call;
        activity.pendingResult = result;
        // Trimming lets a method name with surrounding whitespace still match a case.
        String method = call.method.trim();

        try {
            Object value;
            switch (method) {
                case "getCurrentSdkVersion":
                    value = Build.VERSION.SDK_INT;
                    break;
                case "requestReceipt":
                    // Without a receiptPath argument, requestReceipt receives null.
                    value = call.hasArgument("receiptPath") ? activity.requestReceipt(call.argument("receiptPath")) : activity.requestReceipt(null);
                    break;
                case "supportsPrint": {
                    value = ((PspInfo) activity.pspInfo.value).supportsPrint;
                    break;
                }
                case "getPSPName":
                    int currentPsp = ((PspInfo) activity.pspInfo.value).pspId;
                    String pspName;
                    // An id outside the five constants throws, and the generic catch turns that
                    // into result.error; for example pspId 5 yields "unknown" after lowercasing.
                    switch (currentPsp) {
                        case PspInfo.SEP:
                            pspName = "SEP";
                            break;
                        case PspInfo.FANAP:
                            pspName = "FANAP";
                            break;
                        case PspInfo.SEPEHR:
                            pspName = "SEPEHR";
                            break;
                        case PspInfo.OMID:
                            pspName = "OMID";
                            break;
                        case PspInfo.UNKNOWN:
                            pspName = "UNKNOWN";
                            break;
                        default:
                            throw new NullPointerException();
                    }
                    value = pspName.toLowerCase().trim();
                    break;
                case "payByCard":
                    // No reply is sent here; for the payment branches, onActivityResult later
                    // answers activity.pendingResult.
                    activity.payByCard();
                    return;
                default:
                    // Unknown names are answered with notImplemented and return before
                    // result.success.
                    result.notImplemented();
                    return;
            }
            result.success(value);
        } catch (NotImplementedError e) {
            result.notImplemented();
        } catch (Exception e) {
            // Any other exception, including the one thrown for an unknown provider id, becomes an
            // error with code "404" and the exception as details.
            result.error("404", "Error in method channel", e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(Object arg) {
        // Cases 1 and default both call resumePendingAction; default also casts arg to Boolean
        // first, which throws if arg is anything else.
        switch (actionType) {
            case 1:
                activity.resumePendingAction();
                break;
            case 2:
                ActivityOutcome sepehrOutcome = (ActivityOutcome) arg;

                // Only an OK result carrying data is read; any other result, such as a
                // cancellation, is reported as an error.
                if (sepehrOutcome.resultCode == Activity.RESULT_OK && sepehrOutcome.data != null) {
                    Intent data = sepehrOutcome.data;
                    // If the stored call is not payByCard, no answer is sent at all.
                    if (Objects.equals(activity.methodCall.method, "payByCard")) {
                        String resultCode = data.getStringExtra("resultCode");

                        if (resultCode != null) {
                            // After trimming, "00" or "0" means success: " 00 " answers true while
                            // "05" answers false, and an absent resultCode extra is an error
                            // rather than false.
                            if (!resultCode.isEmpty() && (resultCode.trim().equals("00") || resultCode.trim().equals("0")))
                                activity.pendingResult.success(true);
                            else
                                activity.pendingResult.success(false);
                        } else {
                            activity.pendingResult.error("Transaction failed", "Sepehr transaction failed", null);
                        }
                    }
                } else {
                    activity.pendingResult.error("Transaction failed", "Sepehr transaction failed", null);
                }
                break;
            case 3:
                ActivityOutcome fanapOutcome = (ActivityOutcome) arg;
                if (fanapOutcome.resultCode == Activity.RESULT_OK && fanapOutcome.data != null) {
                    Intent data = fanapOutcome.data;
                    BaseBundle bundle = data.getBundleExtra("DATA");
                    // A missing or empty DATA bundle is an error; otherwise STATUS is sent,
                    // defaulting to false when the key is absent.
                    if (bundle != null && !bundle.isEmpty()) {
                        // When a bundle is present but the stored call is not payByCard, nothing
                        // is answered.
                        if (Objects.equals(activity.methodCall.method, "payByCard")) {
                            activity.pendingResult.success(bundle.getBoolean("STATUS", false));
                        }
                    } else {
                        activity.pendingResult.error("Transaction failed", "Fanap transaction failed", null);
                    }
                } else {
                    activity.pendingResult.error("Transaction failed", "Fanap transaction failed", null);
                }
                break;
            case 4:
                ActivityOutcome omidOutcome = (ActivityOutcome) arg;
                if (omidOutcome.resultCode == Activity.RESULT_OK && omidOutcome.data != null) {
                    Intent data = omidOutcome.data;
                    if (Objects.equals(activity.methodCall.method, "payByCard")) {
                        String paymentData = data.getStringExtra("PaymentData");

                        try {
                            // Missing or malformed PaymentData, or a missing "result" key, throws
                            // and is reported as a failed transaction.
                            JSONObject jsonObject = new JSONObject(paymentData);
                            // A result of 0 means success and any other integer answers false; for
                            // example {"result":5} gives false.
                            int result = jsonObject.getInt("result");
                            if (result == 0)
                                activity.pendingResult.success(true);
                            else
                                activity.pendingResult.success(false);

                        } catch (JSONException | NullPointerException e) {
                            activity.pendingResult.error("Transaction failed", "OmidPay transaction failed", null);
                        }
                    }
                } else {
                    activity.pendingResult.error("Transaction failed", "OmidPay transaction failed", null);
                }
                break;
            default:
                Boolean val = (Boolean) arg;
                activity.resumePendingAction();
                break;
        }
    }
}
