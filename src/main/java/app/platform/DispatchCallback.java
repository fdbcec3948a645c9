package app.platform;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * Variant 28 posts a function on the service's main looper.
 */
public final class DispatchCallback implements Function1<Object, Object> {

    // Selects which dispatch this callback performs.
    public final int variant;
    public final Object target;

    public DispatchCallback(final int variant, final Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object function) {
        ((IncomingCallForegroundService) this.target).mainHandler.post(() -> ((Function0<?>) function).invoke());
        return Unit.INSTANCE;
    }
}
