// Stand-in for the task library's completion source: the producer's side of a task.
package tasks;

public final class TaskCompletionSource {

    public final TaskImpl task = new TaskImpl();

    public void setResult(Object result) {
        task.setResult(result);
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }
}
