// Stand-in for the cloud-messaging client's compat messenger: the remote end of an
// "com.google.android.gms.iid.IMessengerCompat" binder.
package cloudmessaging;

import android.os.IBinder;

public final class MessengerCompat {

    public final IBinder binder;

    public MessengerCompat(IBinder binder) {
        this.binder = binder;
    }
}
