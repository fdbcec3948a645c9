/*
 * Adapts a service action into a one-argument Kotlin function that takes a call id string. Variant
 * 0 returns what ServiceActions.resolve gives; any other variant calls ServiceActions.handle and
 * returns Unit.
 */
package app.ring;

import actions.ServiceActions;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

public final class ServiceStringFunction implements Function1<Object, Object> {

    // Selects which service action this function performs.
    public final int variant;
    public final IncomingCallForegroundService service;

    public ServiceStringFunction(IncomingCallForegroundService service, int variant) {
        this.variant = variant;
        this.service = service;
    }

    @Override
    public final Object invoke(Object callId) {
        switch (this.variant) {
            case 0:
                // The argument is cast to String, so a non-string call id throws
                // ClassCastException.
                return ServiceActions.resolve(this.service, (String) callId);

            default:
                ServiceActions.handle(this.service, (String) callId);
                return Unit.INSTANCE;
        }
    }
}
