/*
 * Runs on its own thread to send a receipt loaded from receiptPath to a bound print service over a
 * Messenger, as message code 1 with no reply channel. It returns at once unless the activity
 * reports the service as bound, and a RemoteException from the send is logged rather than thrown.
 */
package app.paymentchannel;

import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import tax.rima.app.MainActivity;

public final class ReceiptPrintThread extends Thread {
    public final String receiptPath;
    public final MainActivity activity;

    public ReceiptPrintThread(MainActivity activity, String receiptPath) {
        super();
        this.activity = activity;
        this.receiptPath = receiptPath;
    }

    @Override
    public final void run() {
        if (!activity.printServiceBound) {
            return;
        }

        Message msg = new Message();
        msg.what = 1;
        msg.obj = MainActivity.loadReceipt(1024, this.receiptPath);
        msg.replyTo = null;

        try {
            activity.printServiceMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e("printFanapReceipt", "run: ", e);
        }

    }
}
