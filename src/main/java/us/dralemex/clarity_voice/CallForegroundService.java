/*
 * Keeps the app in the foreground with an ongoing, low-importance "Call in progress" notification
 * while a call runs. It also maintains the shared CallState.inProgress flag: the flag is set on
 * every start command and cleared on destroy. IncomingCallForegroundService reads this flag and
 * drops new incoming rings while it is true.
 */
package us.dralemex.clarity_voice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

public final class CallForegroundService extends Service {
    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        CallState.inProgress = false;
        // The notification is removed as well.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Set on each start, including a sticky restart with a null intent, because the intent is
        // never read.
        CallState.inProgress = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            // The channel is created only when it is missing, so repeated starts leave an existing
            // channel unchanged.
            if (notificationManager.getNotificationChannel("clarity_call") == null) notificationManager.createNotificationChannel(new NotificationChannel("clarity_call", "Calls", NotificationManager.IMPORTANCE_LOW));
        }

        final Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, "clarity_call").setContentTitle("Clarity Voice").setContentText("Call in progress").setSmallIcon(android.R.drawable.sym_action_call).setOngoing(true).build() : new Notification.Builder(this).setContentTitle("Clarity Voice").setContentText("Call in progress").setSmallIcon(android.R.drawable.sym_action_call).setOngoing(true).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 a foreground service type is passed, and microphone is declared here;
            // older releases use the two-argument form.
            startForeground(42, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(42, notification);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
