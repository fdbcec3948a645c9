/*
 * Wraps one of two stop actions as a no-argument Kotlin function chosen by variant. Variant 0
 * stops the IncomingCallForegroundService held as target. Any other variant marks the task handle
 * of an Owner target as cancelled and stopped.
 */
package app.ring;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import tasks.Owner;
import tasks.TaskHandle;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

public final class StopRunnable implements Function0<Object> {

    // Selects which stop action this function performs.
    public final int variant;
    public final Object target;

    public StopRunnable(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                ((IncomingCallForegroundService) this.target).stopSelf();
                return Unit.INSTANCE;
            default:
                TaskHandle task = ((Owner) this.target).handle;
                // A null or inactive handle is left alone; only an active task gets both flags
                // set.
                if (task != null && task.isActive()) {
                    task.cancelled.set(true);
                    task.stopped.set(true);
                }
                return Unit.INSTANCE;
        }
    }
}
