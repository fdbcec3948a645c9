package us.dralemex.clarity_voice;

/**
 * Holds whether a call is in progress: CallForegroundService sets inProgress from its start until its
 * destroy, and the incoming-call service refuses new rings meanwhile.
 */
public final class CallState {

    public static volatile boolean inProgress;
}
