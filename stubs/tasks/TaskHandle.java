// Stand-in for a coroutine task's handle: stopped once either flag is set.
package tasks;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskHandle {

    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean stopped = new AtomicBoolean();

    public boolean isActive() {
        return !this.cancelled.get() && !this.stopped.get();
    }
}
