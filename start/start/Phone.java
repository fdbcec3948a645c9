// The start's host: plays the phone's part under Robolectric. It creates MainActivity, delivers pushes and
// commands as broadcasts, makes the Dart side's channel calls, lets time pass, runs each service that the
// app starts (one instance, onStartCommand for each intent) and destroys it when it stops, and tells what
// the app shows.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.WindowManager;

import app.ring.RingtonePlayer;

import backend.StatusServer;

import bridge.MethodChannelResult;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;

import us.dralemex.clarity_voice.IncomingCallForegroundService;
import us.dralemex.clarity_voice.MainActivity;

/**
 * Every state-changing action (push, command, call, pass) ends in settle, so the next report sees
 * all the work it caused.
 */
public final class Phone {

    public static final String PACKAGE = "us.dralemex.clarity_voice";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One live instance per service class, in first-start order; destroy removes it, so a later
     * start builds a fresh one.
     */
    public final Map<Class<?>, Service> services = new LinkedHashMap<>();
    public final StatusServer statusServer;
    public final MainActivity activity;
    /**
     * Shared by all services and raised before use, so ids start at 1 and never repeat.
     */
    private int startId;

    public Phone() throws Exception {
        // What the device brings: its keystore, a ring volume, and a player for any ringtone.
        AndroidKeyStoreProvider.install();
        // Set before the activity is built, so startup code already sees this ring volume.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Every source counts as a 30000 ms media that prepares with no delay, so a ringtone url
        // can play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        statusServer = new StatusServer();
        // setup runs create through resume, so the first report shows a resumed activity's window
        // flags.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public void push(Map<String, Object> extras) {
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"), extras);
    }

    public void command(String action, Map<String, Object> extras) {
        // A dotted action is sent as given; a bare stop becomes PACKAGE + ".stop".
        broadcast(new Intent(action.contains(".") ? action : PACKAGE + "." + action), extras);
    }

    public MethodChannelResult call(String channel, String method, Map<String, Object> arguments) {
        // Returned after settle, since the handler may answer from posted or background work;
        // reply stays null if nothing answered.
        MethodChannelResult result = activity.engine.invokeMethod(channel, method, arguments);
        settle();
        return result;
    }

    public void pass(long seconds) {
        // Advances the clock and runs the tasks that fall due, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private void broadcast(Intent intent, Map<String, Object> extras) {
        intent.setPackage(PACKAGE);
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            Object value = extra.getValue();
            // A null goes in as a null String extra; a type other than these three fails the cast.
            if (value instanceof Integer) intent.putExtra(extra.getKey(), (int) value);
            else if (value instanceof Boolean) intent.putExtra(extra.getKey(), (boolean) value);
            else intent.putExtra(extra.getKey(), (String) value);
        }
        app.sendBroadcast(intent);
        // sendBroadcast only queues the receiver on the main looper; settle runs it.
        settle();
    }

    /**
     * Runs the main looper, the services' start and stop requests and the ring service's fetches
     * until nothing is left to do.
     */
    public void settle() {
        // Passes repeat until one finds nothing, because the stages feed each other: a receiver
        // starts a service, a service stops itself, a fetch posts.
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            // Robolectric only records startService intents; this loop creates and starts the
            // services.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                Class<? extends Service> type = serviceClass(intent);
                Service service = services.get(type);
                // Later starts of a class reuse its instance, as Android keeps one per service.
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create().get();
                    services.put(type, service);
                }
                service.onStartCommand(intent, 0, ++startId);
            }
            for (Service service : List.copyOf(services.values())) {
                if (shadowOf(service).isStoppedBySelf()) {
                    busy = true;
                    // Robolectric only flags stopSelf, so the instance is dropped and destroyed
                    // here.
                    destroy(service.getClass());
                }
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                busy = true;
                destroy(serviceClass(intent));
            }
            // Waiting on an empty task means that, if the executor runs tasks one at a time in
            // order, every earlier fetch has finished.
            Service ring = services.get(IncomingCallForegroundService.class);
            if (ring != null) {
                try {
                    ((IncomingCallForegroundService) ring).backgroundExecutor.submit(() -> { }).get();
                } catch (Exception exception) {
                    throw new IllegalStateException(exception);
                }
                // A fetch that posted to the main looper forces another pass to run it.
                if (shadowOf(Looper.getMainLooper()).isIdle()) continue;
                busy = true;
            }
        }
    }

    private void destroy(Class<?> type) {
        Service service = services.remove(type);
        if (service != null) service.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> serviceClass(Intent intent) {
        try {
            // An intent without a component throws NullPointerException here.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public IncomingCallForegroundService ringService() {
        return (IncomingCallForegroundService) services.get(IncomingCallForegroundService.class);
    }

    /**
     * What rings: the call and its source (silent, system, or the url), or "nothing".
     */
    public String ringing() {
        IncomingCallForegroundService ring = ringService();
        // No ring service or no active call reads as nothing.
        if (ring == null || ring.controller.activeCallId == null) return "nothing";
        RingtonePlayer player = ring.playback;
        // A MediaPlayer outranks a system ringtone; neither means silent.
        String source = player.mediaPlayer != null ? "url " + shadowOf(player.mediaPlayer).getSourceUri()
                : player.ringtone != null ? "system" : "silent";
        return ring.controller.activeCallId + " " + source;
    }

    public String report() {
        StringBuilder text = new StringBuilder();
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            text.append("  notification ").append(posted.getId()).append(": ")
                    .append(posted.getNotification().extras.getCharSequence("android.title")).append(" / ")
                    .append(posted.getNotification().extras.getCharSequence("android.text")).append('\n');
        }
        text.append("  services: ");
        for (Class<?> type : services.keySet()) text.append(type.getSimpleName()).append(' ');
        text.append("\n  ringing: ").append(ringing());
        // Tones accumulate over the run, so this one may be from an earlier step.
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        text.append("\n  last tone: ").append(tones.isEmpty() ? "none" : tones.get(tones.size() - 1));
        // Keep-screen-on comes from the window's layout flags, the other two from the shadow.
        text.append("\n  window: show-when-locked=").append(shadowOf(activity).getShowWhenLocked())
                .append(" turn-screen-on=").append(shadowOf(activity).getTurnScreenOn())
                .append(" keep-screen-on=").append((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                .append('\n');
        return text.toString();
    }
}
