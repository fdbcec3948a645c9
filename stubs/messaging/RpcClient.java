// Stand-in for the messaging client: the app context its requests are made from.
package messaging;

import android.content.Context;

public final class RpcClient {

    public final Context context;

    public RpcClient(Context context) {
        this.context = context;
    }
}
