// Stand-in for the cloud-messaging client's sender of a request.
package cloudmessaging;

import android.os.Bundle;

import tasks.Task;

public interface RpcSender {

    /** Sends data; the task completes with the answer's Bundle. */
    Task send(Bundle data);
}
