package state;

/**
 * The call whose ring is pending (value), the player that would ring it (target), and whether a
 * ring choice has reached it or it has finished (done).
 */
public final class Holder {

    public final Object target;
    public Object value;
    public boolean done;

    public Holder(final Object target) {
        this.target = target;
    }
}
