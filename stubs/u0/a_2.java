// Stand-in for the media library's argument checks.
package u0;

import com.google.common.base.Preconditions;

public final class a_2 {

    /** Throws IllegalArgumentException with message when condition is false. */
    public static void c(String message, boolean condition) {
        Preconditions.checkArgument(condition, message);
    }
}
