package tasks;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * Variant 9 is the deferred prefetch: it fetches the ringtone once more while its call is still
 * the active one.
 */
public final class DeferredCallTask implements Runnable {

    public final IncomingCallForegroundService service;
    public final String callId;
    // Selects which task this runs.
    public final int variant;

    public DeferredCallTask(final IncomingCallForegroundService service, final String callId, final int variant, final boolean unused) {
        this.service = service;
        this.callId = callId;
        this.variant = variant;
    }

    @Override
    public final void run() {
        if (this.callId.equals(this.service.controller.activeCallId)) {
            this.service.prefetchRingtone(this.callId);
        }
    }
}
