/*
 * Receives bind and unbind events for a print service and stores the resulting interface on the
 * target chosen by kind. Kind 0 treats target as the activity and wraps the binder in a Messenger,
 * which ReceiptPrintThread sends through. Any other kind treats target as a PrintServiceHolder and
 * turns the binder into an IServicePrint interface. Disconnection clears the same field, so later
 * readers see null.
 */
package app.paymentchannel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import printer.PrintServiceHolder;

import ir.omidpayment.fourmainactions.IServicePrint;

import tax.rima.app.MainActivity;

public final class ServiceConnector implements ServiceConnection {
    public final Object target;
    public final int kind;

    public ServiceConnector(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast relies on kind matching target's class; a mismatch throws ClassCastException
        // here.
        switch (kind) {
            case 0:
                ((MainActivity) target).printServiceMessenger = new Messenger(service);
                return;
            default:
                ((PrintServiceHolder) target).printService = IServicePrint.Stub.asInterface(service);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch (kind) {
            case 0:
                ((MainActivity) target).printServiceMessenger = null;
                return;
            default:
                ((PrintServiceHolder) target).printService = null;
        }
    }
}
