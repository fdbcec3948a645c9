/*
 * Describes how to ring: a RingSource plus an optional URI, with equality and hash taken from
 * both.
 */
package app.ring;

import kotlin.jvm.internal.Intrinsics;

public final class RingChoice {

    public final RingSource source;
    public final String uri;

    public RingChoice(RingSource source, String uri) {
        this.source = source;
        this.uri = uri;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RingChoice) {
                RingChoice that = (RingChoice) other;
                // source is an enum, so identity comparison is enough. uri is compared
                // null-safely, so two choices with the same source and a null uri are equal.
                if (this.source == that.source && Intrinsics.areEqual(this.uri, that.uri)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.source.hashCode();
        // A null uri adds 0 to the hash, which matches the null-safe equals.
        return (result * 31) + (this.uri == null ? 0 : this.uri.hashCode());
    }

    @Override
    public final String toString() {
        return "RingChoice(source=" + this.source + ", uri=" + this.uri + ")";
    }
}
