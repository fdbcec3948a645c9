package calls;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Call ids that have ended, and the ids related to each call, kept in the app's preferences so
 * that a late push or command for an ended call rings nothing.
 */
public final class CallRegistry {

    private static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences("clarity_call_registry", Context.MODE_PRIVATE);
    }

    public static void markEnded(final Context context, final String callId) {
        add(context, "ended", callId);
    }

    public static boolean isEnded(final Context context, final String callId) {
        return preferences(context).getStringSet("ended", new HashSet<>()).contains(callId);
    }

    /**
     * Records each of the two ids as related to the other.
     */
    public static void relate(final Context context, final String callId, final String relatedCallId) {
        add(context, "related:" + callId, relatedCallId);
        add(context, "related:" + relatedCallId, callId);
    }

    /**
     * The id first, then the ids recorded as related to it.
     */
    public static LinkedHashSet<String> relatedCallIds(final Context context, final String callId) {
        final LinkedHashSet<String> callIds = new LinkedHashSet<>();
        callIds.add(callId);
        callIds.addAll(preferences(context).getStringSet("related:" + callId, new HashSet<>()));
        return callIds;
    }

    private static void add(final Context context, final String key, final String callId) {
        final Set<String> callIds = new HashSet<>(preferences(context).getStringSet(key, new HashSet<>()));
        callIds.add(callId);
        preferences(context).edit().putStringSet(key, callIds).apply();
    }
}
