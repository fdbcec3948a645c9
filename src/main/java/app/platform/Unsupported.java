package app.platform;

import android.util.Log;

/** Marks a path this build leaves out. */
public final class Unsupported {

    private Unsupported() {
    }

    /** Logs that the caller reached a path this build leaves out. */
    public static void report() {
        Log.w("Unsupported", "Unsupported path reached at " + new Throwable().getStackTrace()[1]);
    }
}
