// Stand-in for the task library's ready-made continuations.
package chains;

import tasks.Continuation;

public final class Continuations {

    /** Gives the task's own outcome: its result, or a throw of its exception. */
    public static final Continuation passThrough = task -> {
        if (!task.isSuccessful()) throw task.getException();
        return task.getResult();
    };

    private Continuations() {
    }
}
