package app.platform;

import app.ring.CallEndReason;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * Variant 18 is the ring window's timeout: it ends its call as an expired ring window.
 */
public final class DispatchRunnable implements Runnable {

    // Selects which action this runnable performs.
    public final int variant;
    public final IncomingCallForegroundService service;
    public final String callId;

    public DispatchRunnable(final int variant, final IncomingCallForegroundService service, final String callId) {
        this.variant = variant;
        this.service = service;
        this.callId = callId;
    }

    @Override
    public final void run() {
        this.service.endCall(this.callId, CallEndReason.RING_WINDOW_EXPIRED);
    }
}
