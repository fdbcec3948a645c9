// Stand-in for the task library's continuation listener: when its task completes, runs the
// continuation on the executor and completes the next task with its outcome.
package tasks;

import java.util.concurrent.Executor;

public final class ContinuationListener {

    private final Executor executor;
    private final Continuation continuation;
    private final TaskImpl next;

    public ContinuationListener(Executor executor, Continuation continuation, TaskImpl next) {
        this.executor = executor;
        this.continuation = continuation;
        this.next = next;
    }

    public void onComplete(Task task) {
        executor.execute(() -> {
            Object result;
            try {
                result = continuation.then(task);
            } catch (Exception e) {
                next.setException(e);
                return;
            }
            next.setResult(result);
        });
    }
}
