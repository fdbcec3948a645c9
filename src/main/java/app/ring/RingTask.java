package app.ring;

import support.Executor;

/**
 * Holds what is needed to stop one ring. completed starts false until set.
 */
public final class RingTask {

    public final Executor executor;
    public final StopForegroundTask stopTask;
    public final StopRunnable cleanup;
    public boolean completed;

    public RingTask(Executor executor, StopForegroundTask stopTask, StopRunnable cleanup) {
        this.executor = executor;
        this.stopTask = stopTask;
        this.cleanup = cleanup;
    }
}
