package errors;

import android.util.Log;

/**
 * Reports a state that should not happen by logging its message.
 */
public final class ErrorReporter {

    public static void report(final String message) {
        Log.e("ClarityVoice", message);
    }
}
