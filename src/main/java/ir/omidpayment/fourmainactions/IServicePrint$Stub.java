package ir.omidpayment.fourmainactions;

import android.os.IBinder;
import android.os.IInterface;

import app.printservice.PrintService;
import app.printservice.PrintServiceProxy;

/** Turns the print service's binder into a PrintService. */
public final class IServicePrint$Stub {
    public static final String DESCRIPTOR = "ir.omidpayment.fourmainactions.IServicePrint";

    private IServicePrint$Stub() {
    }

    public static PrintService asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof PrintService) return (PrintService) local;
        PrintServiceProxy proxy = new PrintServiceProxy();
        proxy.binder = binder;
        return proxy;
    }
}
