package control;

import app.platform.DispatchCallback;
import app.ring.CallEndReason;
import app.ring.RingCache;
import app.ring.RingChoice;
import app.ring.RingtonePlayer;
import app.ring.ServiceStringFunction;
import app.ring.SystemRingFallback;

import java.util.List;

import state.Holder;

/**
 * Rings one call at a time: a newer call takes over from an older one. A ring that no choice has
 * reached by the time its fallback runs on the main looper rings the system ringtone.
 */
public final class RingController {

    public final RingtonePlayer player;
    public final DispatchCallback dispatch;
    public final ServiceStringFunction isEnded;
    public final ServiceStringFunction relate;
    public final Holder pending;
    public String activeCallId;
    public List lines;

    public RingController(final RingtonePlayer player, final DispatchCallback dispatch, final ServiceStringFunction isEnded, final ServiceStringFunction relate) {
        this.player = player;
        this.dispatch = dispatch;
        this.isEnded = isEnded;
        this.relate = relate;
        this.pending = new Holder(player);
    }

    /**
     * Refuses a call that has ended. Otherwise the call becomes the active one, with the cache's
     * lines, and an older active call stops ringing and is recorded as related to it.
     */
    public final boolean beginRing(final String callId, final RingCache cache) {
        if ((Boolean) this.isEnded.invoke(callId)) {
            return false;
        }

        final String olderCallId = this.activeCallId;

        this.activeCallId = callId;
        this.lines = (List) cache.lines;

        if (olderCallId != null && !olderCallId.equals(callId)) {
            this.player.stopRinging(olderCallId);
            this.relate.invoke(olderCallId);
        }

        this.pending.value = callId;
        this.pending.done = false;
        this.dispatch.invoke(new SystemRingFallback(this.pending, callId));
        return true;
    }

    /**
     * Plays the choice, for the active call only.
     */
    public final void applyRingChoice(final String callId, final RingChoice choice) {
        if (callId.equals(this.activeCallId)) {
            this.pending.done = true;
            this.player.startRinging(callId, choice);
        }
    }

    /**
     * Stops the active call's ring; any other id changes nothing that rings.
     */
    public final void finishCall(final String callId, final CallEndReason reason) {
        if (callId.equals(this.activeCallId)) {
            this.pending.done = true;
            this.player.stopRinging(callId);
            this.activeCallId = null;
            this.lines = null;
        }
    }
}
