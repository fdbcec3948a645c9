// Stand-in for the messaging client's remote call: one call made on a connected service.
package api;

import android.os.RemoteException;

public interface RemoteCall {

    /** Makes the call on connection; its outcome goes to completion. */
    void accept(Object connection, Object completion) throws RemoteException;
}
