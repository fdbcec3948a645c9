// Stand-in for the Kotlin runtime's failed Result: holds the exception that was caught.
package result;

public final class Failure {

    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
