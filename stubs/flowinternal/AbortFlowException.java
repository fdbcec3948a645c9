// Stand-in for the coroutines library's AbortFlowException.
package flowinternal;

import java.util.concurrent.CancellationException;

/** Ends a flow early; owner is the collector that raised it. */
public final class AbortFlowException extends CancellationException {

    public final Object owner;

    public AbortFlowException(Object owner) {
        // Always fills a stack trace, whereas the coroutines library skips it outside debug mode.
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
