// Stand-in for the task library's task implementation: completed once, with a result or an exception.
package tasks;

public final class TaskImpl extends Task {

    private volatile boolean complete;
    private Object result;
    private Exception exception;

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    public void setResult(Object result) {
        complete(result, null);
    }

    /**
     * No null check here, so a null exception completes the task as successful, unlike the real
     * task library, which rejects a null exception.
     */
    public void setException(Exception exception) {
        complete(null, exception);
    }

    private void complete(Object result, Exception exception) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.result = result;
            this.exception = exception;
            complete = true;
        }
        flushIfComplete();
    }
}
