// Stand-in for the task library's executors.
package tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {

    /** Runs the work on the calling thread. */
    public static final Executor immediate = Runnable::run;

    private TaskExecutors() {
    }
}
