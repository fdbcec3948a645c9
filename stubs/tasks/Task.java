// Stand-in for the task library's task: an outcome that comes later, with the listeners that wait
// for it.
package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Task {

    /** Listeners run once each when the task completes (or at once by flushIfComplete). */
    public final Queue<ContinuationListener> listenerQueue = new ConcurrentLinkedQueue<>();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();

    /** Runs and removes the queued listeners if the task has completed. */
    public void flushIfComplete() {
        if (!isComplete()) return;
        ContinuationListener listener;
        while ((listener = listenerQueue.poll()) != null) {
            listener.onComplete(this);
        }
    }
}
