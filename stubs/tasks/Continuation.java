// Stand-in for the task library's continuation: work run on a completed task.
package tasks;

public interface Continuation {

    /** Gives the next outcome from the completed task; a throw fails the next task. */
    Object then(Task task) throws Exception;
}
