/*
 * Runs the ringing phase of an incoming call as a short foreground service. Intents arrive with
 * one of four actions: a ring start carrying a call id and metadata, a companion ring carrying a
 * JSON payload, a stop for one call, or a stop-all. For both ring actions the service first enters
 * the foreground with a placeholder notification. It then asks RingController to begin ringing,
 * swaps in a notification naming the caller, applies the ringtone choice, and posts a timeout and
 * a delayed follow-up task on the main handler. Endings go through endCall or endActiveCall, which
 * record the end and call cancelPendingWork to remove those posts and leave the foreground. Every
 * field is built in onCreate, and the other methods use them without null checks.
 */
package us.dralemex.clarity_voice;

import app.platform.DispatchCallback;
import app.platform.DispatchRunnable;
import app.platform.MultiRoleHelper;

import functions.FunctionAdapter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import control.RingController;

import tasks.DeferredCallTask;

import kotlin.collections.CollectionsKt;

import calls.CallRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import errors.ErrorReporter;

import app.ring.RingCache;
import app.ring.RingChoice;
import app.ring.RingSource;
import app.ring.CallEndReason;
import app.ring.NativeRingConfig;
import app.ring.RingTask;
import app.ring.RingtonePlayer;
import app.ring.ServiceStringFunction;
import app.ring.StopForegroundTask;
import app.ring.StopRunnable;

import org.json.JSONObject;

import result.Failure;

import kotlin.text.StringsKt;

import work.BackgroundTask;

public final class IncomingCallForegroundService extends Service {

    public static final int NO_FLAGS = 0;
    /**
     * Main-thread handler; the timeout and follow-up runnables are posted here, so they run on the
     * same thread as the service's lifecycle callbacks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker thread for ringtone prefetches, so prefetches run one at a time in submission
     * order; onDestroy shuts it down with shutdownNow.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * A null activeCallId from the controller is the test used throughout this class to decide
     * whether pending work and the foreground can be dropped.
     */
    public RingController controller;
    /**
     * Receives the authorization from the cached ring config before each ring; its currentKey is
     * cleared whenever playback is stopped here.
     */
    public RingtonePlayer playback;

    /**
     * Follow-up task posted 1000 ms after a ring starts, or null when none is pending; only one is
     * kept, so a new ring replaces the previous call's task.
     */
    public DeferredCallTask prefetchRunnable;
    /**
     * Ring-window timeout for the current call; a new ring replaces it rather than adding a second
     * one.
     */
    public DispatchRunnable timeoutRunnable;
    /**
     * Source of NativeRingConfig; loadRingConfig is called anew for each ring, so config changes
     * apply to the next call.
     */
    public MultiRoleHelper cacheStore;
    /**
     * Holds the started flag, which keeps startForeground to once per ring, and the stop and
     * stopped callbacks that cancelPendingWork runs.
     */
    public RingTask foregroundLifecycle;

    /**
     * Bound into foregroundLifecycle.startForeground by onCreate. Both ring notifications use id
     * 9102, so each call replaces the shown notification instead of adding another. On API 34 and
     * later the short-service type is declared, which caps how long the service may stay in the
     * foreground and leads to onTimeout when that time runs out.
     */
    public static final void startForegroundNotification(final IncomingCallForegroundService service, final Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            service.startForeground(9102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            return;
        }
        service.startForeground(9102, notification);
    }

    /**
     * Creates the incoming-call channel on API 26 and later: high importance, public on the
     * lockscreen, no sound, and vibration with a 0 ms wait, 700 ms on, 500 ms off, then 700 ms on.
     * The channel is only created when its id is absent, so editing these settings does not change
     * a channel that already exists on a device.
     */
    public final void createSilentChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager.getNotificationChannel("clarity_incoming_call_v2_silent") == null) {
                final NotificationChannel notificationChannel = new NotificationChannel("clarity_incoming_call_v2_silent", "Incoming calls", NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setDescription("Vibrates and shows full-screen for incoming Clarity Voice calls");
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0L, 700L, 500L, 700L});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Replaces the placeholder with a notification that names the caller and opens MainActivity
     * when tapped. The notification is only posted once onStartCommand has started the foreground;
     * otherwise an error is reported and nothing is shown. On API 26 and later, timeoutMillis
     * becomes the notification's auto-dismiss time, matching the ring timeout the caller posts.
     */
    public final void showIncomingNotification(final String callId, final String metadata, final long timeoutMillis) {
        this.createSilentChannel();

        final PendingIntent contentIntent;
        final Notification notification;
        final int requestCode;
        long callIdHash = 2166136261L;

        final Intent activityIntent = new Intent(this, MainActivity.class);

        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FNV-1a style hash of the call id, kept positive, so each call gets its own request code
        final int length = callId.length();

        for (int index = 0; index < length; index++) {
            // Masking to 31 bits after each character keeps the value non-negative and small
            // enough that the next multiply cannot overflow a long, so after at least one
            // character the result fits in an int.
            callIdHash = (callIdHash ^ callId.charAt(index)) * 16777619L & 0x7fffffffL;
        }

        // A hash of zero falls back to 9102, the same value as the notification id.
        if (callIdHash == 0L) {
            requestCode = 9102;
        } else {
            requestCode = (int) callIdHash;
        }

        // With a per-call request code and FLAG_UPDATE_CURRENT, repeat notifications for one call
        // reuse and update its PendingIntent, while different calls usually get separate ones.
        // FLAG_IMMUTABLE is required for PendingIntents from API 31.
        contentIntent = PendingIntent.getActivity(this, requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String callerLabel = "Unknown caller";

        try {
            final JSONObject metadataJson;
            // Null becomes "", which the JSONObject constructor rejects. The companion path passes
            // null, so its notification always reads "Unknown caller".
            String metadataText = (metadata == null) ? "" : metadata;
            metadataJson = new JSONObject(metadataText);

            String callerName = metadataJson.optString("caller_name");

            // optString returns "" for a missing key, so a missing, blank or "Outbound Call" name
            // falls through to the number, and then to the default label.
            callerName = StringsKt.isBlank(callerName) || callerName.equals("Outbound Call") ? null : callerName;

            if (callerName == null) {
                String callerNumber = metadataJson.optString("caller_number");

                callerNumber = StringsKt.isBlank(callerNumber) ? null : callerNumber;

                if (callerNumber != null) {
                    callerLabel = callerNumber;
                }
            } else {
                callerLabel = callerName;
            }
        } catch (Exception exception) {
            // Missing or malformed metadata keeps the default caller label
        }

        // From API 26 sound, vibration and priority come from the channel; setTimeoutAfter
        // dismisses the notification after timeoutMillis, for example 32000 ms for a 30 second
        // ring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, "clarity_incoming_call_v2_silent").setContentTitle("Incoming call").setContentText(callerLabel).setSmallIcon(android.R.drawable.sym_action_call).setContentIntent(contentIntent).setCategory(Notification.CATEGORY_CALL).setVisibility(Notification.VISIBILITY_PUBLIC).setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true).setTimeoutAfter(timeoutMillis).build();
        } else {
            // Before API 26 there is no channel, so vibration and maximum priority are set on the
            // notification itself, and no sound is given.
            notification = new Notification.Builder(this).setContentTitle("Incoming call").setContentText(callerLabel).setSmallIcon(android.R.drawable.sym_action_call).setVibrate(new long[]{0L, 700L, 500L, 700L}).setPriority(Notification.PRIORITY_MAX).setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()).setContentIntent(contentIntent).setCategory(Notification.CATEGORY_CALL).setVisibility(Notification.VISIBILITY_PUBLIC).setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true).build();
        }

        if (this.foregroundLifecycle.started) {
            // Calling startForeground again with the same id swaps the placeholder for this
            // notification.
            this.foregroundLifecycle.startForeground.invoke(notification);
            return;
        }

        ErrorReporter.report("Foreground service must start before its notification is updated");
    }

    /**
     * Removes both main-handler posts, leaves the foreground if it was entered, and resets started
     * so the next ring enters the foreground again. onStopped runs every time, even when the
     * foreground was never entered. A second call finds both fields null and started false, so
     * only onStopped runs again.
     */
    public final void cancelPendingWork() {
        if (this.prefetchRunnable != null) {
            this.mainHandler.removeCallbacks(this.prefetchRunnable);
        }

        this.prefetchRunnable = null;

        if (this.timeoutRunnable != null) {
            this.mainHandler.removeCallbacks(this.timeoutRunnable);
        }

        this.timeoutRunnable = null;

        final RingTask lifecycle = this.foregroundLifecycle;

        if (lifecycle.started) {
            lifecycle.stopForeground.invoke();
            lifecycle.started = false;
        }

        lifecycle.onStopped.invoke();
    }

    /**
     * Submits a background fetch for the call only when the cached config has a non-blank status
     * URL and a non-blank authorization; otherwise nothing is submitted and the ring goes on
     * without it. The task runs on backgroundExecutor, never on the main thread.
     */
    public final void prefetchRingtone(final String callId) {
        final NativeRingConfig ringConfig;
        final String authorization;
        final BackgroundTask task;

        ringConfig = this.cacheStore.loadRingConfig();

        if (StringsKt.isBlank(ringConfig.statusUrl)) {
            return;
        }

        authorization = ringConfig.authorization;

        if (authorization == null || StringsKt.isBlank(authorization)) {
            return;
        }

        task = new BackgroundTask(this, ringConfig, callId, 4);

        this.backgroundExecutor.execute(task);

    }

    /**
     * Ends whatever call the controller holds, then stops playback and cancels pending work
     * unconditionally. Unlike endCall, this drops the foreground even when no call was active.
     * Stop-all, task removal and both timeout callbacks use it.
     */
    public final void endActiveCall(final CallEndReason reason) {
        final String activeCallId = this.controller.activeCallId;

        if (activeCallId != null) this.endCall(activeCallId, reason);

        this.playback.stopPlayback();
        this.playback.currentKey = null;
        this.cancelPendingWork();
    }

    /**
     * Marks the call ended in CallRegistry first, then finishes that call and every related id the
     * registry returns, all with the same reason. Pending work is cancelled only if the controller
     * reports no active call afterwards.
     */
    public final void endCall(final String callId, final CallEndReason reason) {
        CallRegistry.markEnded(this, callId);

        for (final String relatedCallId : CallRegistry.relatedCallIds(this, callId)) this.controller.finishCall(relatedCallId, reason);

        if (this.controller.activeCallId == null) this.cancelPendingWork();
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Builds the collaborators in dependency order: playback comes before the controller that
     * receives it, and foregroundLifecycle is built from adapters bound to this service's
     * startForegroundNotification and stop callbacks.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        this.cacheStore = new MultiRoleHelper(this);
        this.playback = new RingtonePlayer(this);
        this.controller = new RingController(this.playback, new DispatchCallback(28, this), new ServiceStringFunction(this, 0), new ServiceStringFunction(this, 1));
        this.foregroundLifecycle = new RingTask(new FunctionAdapter(1, this, IncomingCallForegroundService.class, "startForegroundNotification", "startForegroundNotification(Landroid/app/Notification;)V", 0, 0, 1), new StopForegroundTask(0, this, IncomingCallForegroundService.class, "removeForegroundNotification", "removeForegroundNotification()V", 0, 0), new StopRunnable(0, this));
    }

    @Override
    public final void onDestroy() {
        // Posts are removed directly rather than through cancelPendingWork, so the RingTask
        // callbacks are not run during destruction.
        if (this.prefetchRunnable != null) {
            this.mainHandler.removeCallbacks(this.prefetchRunnable);
        }

        if (this.timeoutRunnable != null) {
            this.mainHandler.removeCallbacks(this.timeoutRunnable);
        }

        final String activeCallId = this.controller.activeCallId;

        // The active call is finished with SERVICE_DESTROYED so the controller sees why it ended.
        if (activeCallId != null) this.controller.finishCall(activeCallId, CallEndReason.SERVICE_DESTROYED);

        this.playback.stopPlayback();
        this.playback.currentKey = null;
        // shutdownNow interrupts a running prefetch and discards any queued ones.
        this.backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. Both ring actions enter the foreground before anything
     * else, so startForeground is called even when the intent is rejected later. The rejection
     * paths then call cancelPendingWork to leave the foreground again.
     */
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        final CallEndReason cancelled = CallEndReason.CALL_CANCELLED;

        if ("us.dralemex.clarity_voice.INCOMING_RING_START".equals(intent != null ? intent.getAction() : null) || "us.dralemex.clarity_voice.INCOMING_RING_COMPANION".equals(intent != null ? intent.getAction() : null)) {
            final Notification notification;

            // The started flag keeps a second ring intent from entering the foreground twice;
            // showIncomingNotification later replaces this placeholder.
            if (!this.foregroundLifecycle.started) {
                final FunctionAdapter startForeground = this.foregroundLifecycle.startForeground;

                this.createSilentChannel();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 122000 ms equals the largest accepted ring timeout, 120 s, plus the same 2 s
                    // margin added below.
                    notification = new Notification.Builder(this, "clarity_incoming_call_v2_silent").setContentTitle("Incoming call").setContentText("Preparing call").setSmallIcon(android.R.drawable.sym_action_call).setCategory(Notification.CATEGORY_CALL).setVisibility(Notification.VISIBILITY_PUBLIC).setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true).setTimeoutAfter(122000L).build();
                } else {
                    notification = new Notification.Builder(this).setContentTitle("Incoming call").setContentText("Preparing call").setSmallIcon(android.R.drawable.sym_action_call).setVibrate(new long[]{0L, 700L, 500L, 700L}).setPriority(Notification.PRIORITY_MAX).setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()).setCategory(Notification.CATEGORY_CALL).setVisibility(Notification.VISIBILITY_PUBLIC).setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true).build();
                }

                startForeground.invoke(notification);
                this.foregroundLifecycle.started = true;
            }
        }

        final String action = intent != null ? intent.getAction() : null;

        if (action != null) {
            switch (action) {
                case "us.dralemex.clarity_voice.INCOMING_RING_START":
                    // Reads the flag kept by CallForegroundService: while a call is in progress a
                    // new ring is not shown, and the foreground just entered is dropped.
                    if (CallState.inProgress) {
                        this.cancelPendingWork();
                        break;
                    }

                    String startCallId = intent.getStringExtra("call_id");

                    if (startCallId == null) {
                        startCallId = "";
                    }

                    // A missing extra becomes "" and whitespace is trimmed, so an id of only
                    // spaces counts as no id.
                    startCallId = StringsKt.trim(startCallId).toString();

                    if (startCallId.length() == 0) {
                        this.cancelPendingWork();
                        break;
                    }

                    // Each ring reads one config snapshot: the player gets its authorization, and
                    // beginRing gets its cache.
                    final NativeRingConfig startConfig = this.cacheStore.loadRingConfig();

                    this.playback.authorization = startConfig.authorization;

                    // On a false return handling stops; the foreground is dropped only if no call
                    // is active, so an already active call keeps it.
                    if (!this.controller.beginRing(startCallId, startConfig.cache)) {
                        if (this.controller.activeCallId == null) this.cancelPendingWork();
                        break;
                    }

                    final int startTimeoutSeconds = intent.getIntExtra("ring_timeout_seconds", 0);
                    // A requested timeout of 5 to 120 seconds gets 2 extra seconds, otherwise the configured default applies
                    final boolean startTimeoutValid = 5 <= startTimeoutSeconds && startTimeoutSeconds < 121;

                    // For example, 30 gives (30 + 2) * 1000 = 32000 ms, while 0, 4 or 121 use
                    // maximumRingMillis.
                    final long startTimeoutMillis = startTimeoutValid ? (startTimeoutSeconds + 2L) * 1000 : startConfig.maximumRingMillis;

                    // The notification's dismiss time equals the timeout posted below.
                    this.showIncomingNotification(startCallId, intent.getStringExtra("metadata"), startTimeoutMillis);

                    RingChoice startChoice;

                    // Without a choice extra, no choice is applied. "url" resolves the uri against
                    // the config, "silent" mutes, and any other value, including null, selects the
                    // system ringtone.
                    if (intent.hasExtra("choice")) {
                        final String choice = intent.getStringExtra("choice");

                        switch (choice == null ? "" : choice) {
                            case "url":
                                String uri = intent.getStringExtra("uri");

                                if (uri == null) {
                                    uri = "";
                                }

                                String resolvedUrl = startConfig.resolveUrl(uri);
                                String trimmedUrl = StringsKt.trim(resolvedUrl).toString();
                                startChoice = new RingChoice(RingSource.URL, trimmedUrl);

                                break;
                            case "silent":
                                startChoice = new RingChoice(RingSource.SILENT, null);
                                break;
                            default:
                                startChoice = new RingChoice(RingSource.SYSTEM, null);
                                break;
                        }
                    } else {
                        startChoice = null;
                    }

                    if (startChoice != null) {
                        this.controller.applyRingChoice(startCallId, startChoice);
                    }

                    // Any earlier timeout is removed first, so only the newest call's window is
                    // pending.
                    if (this.timeoutRunnable != null) {
                        this.mainHandler.removeCallbacks(this.timeoutRunnable);
                    }

                    this.timeoutRunnable = new DispatchRunnable(18, this, startCallId);

                    this.mainHandler.postDelayed(this.timeoutRunnable, startTimeoutMillis);

                    if (this.prefetchRunnable != null) {
                        this.mainHandler.removeCallbacks(this.prefetchRunnable);
                    }

                    // The prefetch is submitted now, and the follow-up task runs one second later
                    // on the main thread.
                    this.prefetchRingtone(startCallId);
                    this.mainHandler.postDelayed(this.prefetchRunnable = new DeferredCallTask(this, startCallId, 9, false), 1000);

                    break;
                case "us.dralemex.clarity_voice.INCOMING_RING_COMPANION":
                    String companion = intent.getStringExtra("companion");

                    if (companion == null) {
                        companion = "";
                    }

                    JSONObject companionJson;
                    try {
                        // An unparsable payload, including the "" used for a missing extra, ends
                        // handling and drops the foreground.
                        companionJson = new JSONObject(companion);
                    } catch (final Exception exception) {
                        this.cancelPendingWork();
                        break;
                    }

                    final String companionCallId = StringsKt.trim(companionJson.optString("call_id", "")).toString();

                    if (companionCallId.length() == 0) {
                        this.cancelPendingWork();
                        break;
                    }

                    // A missing state counts as ringing. Any other state ends that call with
                    // CALL_CANCELLED before the in-progress check, so endings are still handled
                    // during a call.
                    final String state = companionJson.optString("state", "ringing");

                    if (!"ringing".equals(state)) {
                        this.endCall(companionCallId, cancelled);
                        break;
                    }

                    if (CallState.inProgress) {
                        this.cancelPendingWork();
                        break;
                    }

                    final NativeRingConfig companionConfig = this.cacheStore.loadRingConfig();

                    this.playback.authorization = companionConfig.authorization;
                    // The receiver stores every field as a string; optInt parses a numeric string
                    // such as "30" and returns 0 for anything else, which selects
                    // maximumRingMillis.
                    final int companionTimeoutSeconds = companionJson.optInt("ring_timeout_seconds", 0);

                    // A requested timeout of 5 to 120 seconds gets 2 extra seconds, otherwise the configured default applies
                    final boolean companionTimeoutValid = 5 <= companionTimeoutSeconds && companionTimeoutSeconds < 121;

                    final long companionTimeoutMillis = companionTimeoutValid ? (companionTimeoutSeconds + 2L) * 1000 : companionConfig.maximumRingMillis;

                    // Companion rings begin with an empty cache instead of the config's cache.
                    final RingCache companionCache = new RingCache(CollectionsKt.emptyList());

                    if (!this.controller.beginRing(companionCallId, companionCache)) {
                        if (this.controller.activeCallId == null) this.cancelPendingWork();

                        break;
                    }

                    this.showIncomingNotification(companionCallId, null, companionTimeoutMillis);

                    final RingChoice companionChoice;

                    // A present but blank ringtone means silent, a non-blank one is resolved to a
                    // URL, and an absent key selects the system ringtone. Unlike the start path, a
                    // choice is always applied.
                    if (companionJson.has("ringtone")) {
                        final String ringtone = StringsKt.trim(companionJson.optString("ringtone", "")).toString();

                        if (ringtone.length() == 0) {
                            companionChoice = new RingChoice(RingSource.SILENT, null);
                        } else {
                            String resolvedUrl = companionConfig.resolveUrl(ringtone);
                            String trimmedUrl = StringsKt.trim(resolvedUrl).toString();
                            companionChoice = new RingChoice(RingSource.URL, trimmedUrl);
                        }
                    } else {
                        companionChoice = new RingChoice(RingSource.SYSTEM, null);
                    }

                    this.controller.applyRingChoice(companionCallId, companionChoice);

                    if (this.timeoutRunnable != null) {
                        this.mainHandler.removeCallbacks(this.timeoutRunnable);
                    }

                    this.timeoutRunnable = new DispatchRunnable(18, this, companionCallId);

                    this.mainHandler.postDelayed(this.timeoutRunnable, companionTimeoutMillis);

                    if (this.prefetchRunnable != null) {
                        this.mainHandler.removeCallbacks(this.prefetchRunnable);
                    }

                    this.prefetchRingtone(companionCallId);
                    this.mainHandler.postDelayed(this.prefetchRunnable = new DeferredCallTask(this, companionCallId, 9, false), 1000);

                    break;
                case "us.dralemex.clarity_voice.INCOMING_RING_STOP":
                    String stopCallId = intent.getStringExtra("call_id");

                    if (stopCallId == null) {
                        stopCallId = "";
                    }

                    // An empty id is still passed on to endCall.
                    final String trimmedStopCallId = StringsKt.trim(stopCallId).toString();

                    Object terminalReason;
                    try {
                        final String terminalPath = intent.getStringExtra("terminal_path");
                        // A missing terminal_path means CALL_CANCELLED. A name that is not a
                        // CallEndReason constant makes valueOf throw; the error is captured as a
                        // Failure and also becomes CALL_CANCELLED.
                        terminalReason = CallEndReason.valueOf((terminalPath == null) ? "CALL_CANCELLED" : terminalPath);
                    } catch (final Throwable throwable) {
                        terminalReason = new Failure(throwable);
                    }

                    this.endCall(trimmedStopCallId, (CallEndReason) (terminalReason instanceof Failure ? cancelled : terminalReason));

                    break;
                case "us.dralemex.clarity_voice.INCOMING_RING_STOP_ALL":
                    this.endActiveCall(CallEndReason.CALL_CANCELLED);

                    break;
                default:
                    // Unknown actions, like intents without an action below, only drop the
                    // foreground when no call is active.
                    if (this.controller.activeCallId == null) this.cancelPendingWork();
            }
        } else {
            if (this.controller.activeCallId == null) this.cancelPendingWork();
        }

        // With START_NOT_STICKY, a killed service is not recreated until a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(final Intent intent) {
        // Removing the app's task ends the ringing call with APP_KILLED before the default
        // handling.
        this.endActiveCall(CallEndReason.APP_KILLED);
        super.onTaskRemoved(intent);
    }

    @Override
    public final void onTimeout(final int startId) {
        // API 34 calls this form when the short service's time limit is reached.
        this.endActiveCall(CallEndReason.RING_WINDOW_EXPIRED);
    }

    @Override
    public final void onTimeout(final int startId, final int foregroundServiceType) {
        // The two-argument form, used from API 35, ends the call the same way as the
        // single-argument form.
        this.endActiveCall(CallEndReason.RING_WINDOW_EXPIRED);
    }
}
