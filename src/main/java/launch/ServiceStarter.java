package launch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * Starts the incoming-call service with an intent made explicit for it.
 */
public final class ServiceStarter {

    public static void start(final Context context, final Intent intent, final boolean foreground) {
        intent.setClass(context, IncomingCallForegroundService.class);

        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
