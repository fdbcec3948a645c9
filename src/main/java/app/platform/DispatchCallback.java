package app.platform;

import functions.NullaryFunction;
import functions.UnaryFunction;

import lang.NoResult;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * Variant 28 posts a function on the service's main looper.
 */
public final class DispatchCallback implements UnaryFunction {

    // Selects which dispatch this callback performs.
    public final int variant;
    public final Object target;

    public DispatchCallback(final int variant, final Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object function) {
        ((IncomingCallForegroundService) this.target).mainHandler.post(() -> ((NullaryFunction) function).invoke());
        return NoResult.INSTANCE;
    }
}
