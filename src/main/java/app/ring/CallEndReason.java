/*
 * Lists the ways a ringing call can end, here or elsewhere.
 */
package app.ring;

public enum CallEndReason {
    ANSWERED_HERE,
    DECLINED_HERE,
    ANSWERED_ELSEWHERE,
    CARRIER_BYE,
    CALLER_HUNG_UP,
    CALL_CANCELLED,
    APP_KILLED,
    SERVICE_DESTROYED,
    RING_WINDOW_EXPIRED
}
