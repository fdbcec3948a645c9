package android.support.v4.media.session;

/**
 * Holds whether a call is in progress: CallForegroundService sets e_2 from its start until its
 * destroy, and the incoming-call service refuses new rings meanwhile.
 */
public final class b_2 {

    public static volatile boolean e_2;
}
