// Stand-in for the messaging client's result callback: the binder the messaging service answers
// through. Transaction 1 carries a reply header (no exception, or the service's exception) and then
// the result Bundle; it completes the request's task.
package messaging;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import tasks.TaskCompletionSource;

public final class ResultCallback extends Binder {

    private static final String DESCRIPTOR = "messaging.ResultCallback";

    private final RpcClient client;
    private final TaskCompletionSource completion;

    public ResultCallback(RpcClient client, TaskCompletionSource completion) {
        this.client = client;
        this.completion = completion;
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        try {
            data.readException();
        } catch (RuntimeException e) {
            completion.setException(e);
            return true;
        }
        completion.setResult(data.readBundle(client.context.getClassLoader()));
        return true;
    }
}
