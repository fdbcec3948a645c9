package actions;

import calls.CallRegistry;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * The registry look-ups that the ring controller makes through the service.
 */
public final class ServiceActions {

    /**
     * Whether the call has been marked ended.
     */
    public static Boolean resolve(final IncomingCallForegroundService service, final String callId) {
        return CallRegistry.isEnded(service, callId);
    }

    /**
     * Records an older call, whose ring the active call took over, as related to the active one.
     */
    public static void handle(final IncomingCallForegroundService service, final String olderCallId) {
        CallRegistry.relate(service, service.controller.activeCallId, olderCallId);
    }
}
