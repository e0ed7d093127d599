/*
 * Declares the one remote call of a print service: send bytes to print and get back an integer
 * status.
 */
package app.printservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface PrintService extends IInterface {
    int printData(byte[] data) throws RemoteException;
}
