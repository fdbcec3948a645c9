package app.ring;

import functions.FunctionAdapter;

/**
 * Holds what is needed to stop one ring. started starts false until set.
 */
public final class RingTask {

    public final FunctionAdapter startForeground;
    public final StopForegroundTask stopForeground;
    public final StopRunnable onStopped;
    public boolean started;

    public RingTask(FunctionAdapter startForeground, StopForegroundTask stopForeground, StopRunnable onStopped) {
        this.startForeground = startForeground;
        this.stopForeground = stopForeground;
        this.onStopped = onStopped;
    }
}
