/*
 * Client side of the print service binder call: it writes the byte array behind the IServicePrint
 * descriptor, sends it as a synchronous transaction (flag 0), and reads back the status.
 */
package app.printservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ir.omidpayment.fourmainactions.IServicePrint;

public final class PrintServiceProxy implements PrintService {
    /**
     * Must be set before printData is called; asBinder returns it unchanged.
     */
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final int printData(byte[] data) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int status;
        try {
            request.writeInterfaceToken(IServicePrint.Stub.DESCRIPTOR);
            request.writeByteArray(data);
            // The first call transaction selects printData on the remote side.
            this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, request, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, before any status is
            // read.
            reply.readException();
            status = reply.readInt();
        } finally {
            // Both parcels are recycled on every path, including when transact or readException
            // throws.
            reply.recycle();
            request.recycle();
        }

        return status;
    }
}
