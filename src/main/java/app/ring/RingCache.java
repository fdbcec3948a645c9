/*
 * Wraps the list of cached ring lines as a value whose equality, hash and text all come from that
 * list.
 */
package app.ring;

import java.util.List;

public final class RingCache {

    public final Object lines;

    public RingCache(List lines) {
        this.lines = lines;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RingCache) {
                RingCache that = (RingCache) other;
                // Delegates to the list's equals, so two caches match when their lines are equal
                // element by element, in the same order.
                if (this.lines.equals(that.lines)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.lines.hashCode();
    }

    @Override
    public final String toString() {
        return "RingCache(lines=" + this.lines + ")";
    }
}
