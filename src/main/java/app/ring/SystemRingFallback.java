/*
 * Starts the system default ring for a key, but only if a pending ring for that same key is still
 * waiting.
 */
package app.ring;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import state.Holder;

public final class SystemRingFallback implements Function0<Object> {

    public final Holder pending;
    public final String key;

    public SystemRingFallback(Holder pending, String key) {
        this.pending = pending;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        String current = (String) pending.value;
        // Rings only if the holder still names this key and is not done, so a fallback firing
        // after the ring was replaced or finished does nothing. The holder's target must be the
        // RingtonePlayer.
        if (
            Intrinsics.areEqual(current, key) &&
            !pending.done
        ) {
            ((RingtonePlayer) pending.target).startRinging(
                key,
                new RingChoice(RingSource.SYSTEM, null)
            );
        }
        return Unit.INSTANCE;
    }
}
