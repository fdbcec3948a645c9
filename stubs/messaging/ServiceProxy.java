// Stand-in for the messaging client's proxy of the messaging service: the service's binder.
package messaging;

import android.os.IBinder;

public final class ServiceProxy {

    public final IBinder remote;

    public ServiceProxy(IBinder remote) {
        this.remote = remote;
    }
}
