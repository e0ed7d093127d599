/*
 * Binder glue for the Omid print service. Stub.asInterface returns null for a null binder, the
 * in-process PrintService when queryLocalInterface yields one, and otherwise a PrintServiceProxy
 * that wraps the remote binder.
 */
package ir.omidpayment.fourmainactions;

import android.os.IBinder;
import android.os.IInterface;

import app.printservice.PrintService;
import app.printservice.PrintServiceProxy;

/** The print service's binder interface; its Stub turns the service's binder into a PrintService. */
public final class IServicePrint {
    private IServicePrint() {
    }

    public static final class Stub {
        /**
         * Must match the interface token that the remote service enforces on every transaction.
         */
        public static final String DESCRIPTOR = "ir.omidpayment.fourmainactions.IServicePrint";

        private Stub() {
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
}
