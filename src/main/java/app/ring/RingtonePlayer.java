/*
 * Plays and stops the incoming-call ring sound for an IncomingCallForegroundService. startRinging
 * first checks the ringer mode, Do Not Disturb and ring volume, then requests transient audio
 * focus. It then either stops, plays the system default ringtone, or streams a URL through a
 * looping MediaPlayer with an optional Authorization header. currentKey ties each ring to a key:
 * playDefaultRingtone, stopRinging and the prepared and error listeners all compare against it so
 * that stale work does nothing. stopPlayback tears down the ringtone, the media player and audio
 * focus.
 */
package app.ring;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

import java.util.Collections;
import java.util.Map;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

public final class RingtonePlayer {

    public final IncomingCallForegroundService service;
    public final AudioManager audioManager;
    public final NotificationManager notificationManager;
    public final AudioAttributes audioAttributes;
    /**
     * Built only on API 26 and later. It stays null on older versions, where the legacy focus
     * calls are used instead.
     */
    public final AudioFocusRequest audioFocusRequest;
    public android.media.Ringtone ringtone;
    public android.media.MediaPlayer mediaPlayer;
    /**
     * Key of the ring that currently owns playback. startRinging sets it, stopRinging clears it,
     * and callbacks compare against it.
     */
    public String currentKey;
    /**
     * When non-null and non-blank, sent as the Authorization header for URL ringtones.
     */
    public String authorization;

    public RingtonePlayer(IncomingCallForegroundService service) {
        this.service = service;

        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        AudioAttributes audioAttributesBuilder = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        this.audioAttributes = audioAttributesBuilder;

        AudioFocusRequest focusRequest = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Transient gain asks other audio to pause for the duration of the ring. The
            // focus-change listener ignores every change.
            AudioFocusRequest.Builder focusRequestBuilder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributesBuilder)
                    .setOnAudioFocusChangeListener(focusChange -> {
                    });
            focusRequest = focusRequestBuilder.build();
        }
        this.audioFocusRequest = focusRequest;
    }

    /**
     * Stops any earlier sound before starting, so one ringtone or media player at most is kept.
     */
    public final void startRinging(String key, RingChoice choice) {
        int currentFilter = this.notificationManager.getCurrentInterruptionFilter();
        boolean interruptionsAllowed = (currentFilter == NotificationManager.INTERRUPTION_FILTER_ALL);

        int ringerMode = this.audioManager.getRingerMode();
        boolean isNormalRinger = (ringerMode == AudioManager.RINGER_MODE_NORMAL);

        int ringVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_RING);
        boolean hasVolume = (ringVolume > 0);

        // Stay silent while the ringer is off, Do Not Disturb is active or the ring volume is zero.
        if (!isNormalRinger || !interruptionsAllowed || !hasVolume) {
            // currentKey is set even on the silent path, so a later stopRinging with this key
            // still matches and clears it.
            stopPlayback();
            this.currentKey = key;
            return;
        }

        stopPlayback();
        this.currentKey = key;

        int focusResult = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = this.audioFocusRequest;
            focusResult = this.audioManager.requestAudioFocus(request);
        } else {
            focusResult = this.audioManager.requestAudioFocus(null, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        // Without granted focus nothing plays, but currentKey stays set until stopRinging.
        if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        RingSource source = choice.source;
        int ordinal = source.ordinal();
        // Ordinals follow RingSource: 0 is SILENT, which stops the ring; 1 is SYSTEM, which plays
        // the default ringtone; 2 is URL.
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }

                String uri = choice.uri;
                // A null or blank URL falls back to the default ringtone.
                if (uri == null) uri = "";
                boolean isEmpty = StringsKt.isBlank(uri);
                if (isEmpty) {
                    playDefaultRingtone(key);
                    return;
                }

                try {
                    MediaPlayer player = new MediaPlayer();
                    // The player is stored before setup so the catch block can release it and the
                    // listeners can compare against it.
                    this.mediaPlayer = player;
                    player.setAudioAttributes(this.audioAttributes);
                    // Looping keeps the streamed sound repeating until stopPlayback.
                    player.setLooping(true);

                    Map headers = MapsKt.emptyMap();
                    // The header is added only when authorization is non-null and non-blank.
                    // Otherwise the request goes out with an empty header map.
                    if (this.authorization != null) {
                        String authHeader = this.authorization;
                        boolean blankAuth = StringsKt.isBlank(authHeader);
                        if (blankAuth) {
                            authHeader = null;
                        }
                        if (authHeader != null) {
                            headers = Collections.singletonMap("Authorization", authHeader);
                        }
                    }

                    IncomingCallForegroundService context = this.service;
                    Uri parsedUri = Uri.parse(uri);
                    player.setDataSource(context, parsedUri, headers);

                    RingPreparedListener preparedListener = new RingPreparedListener(this, player, key);
                    player.setOnPreparedListener(preparedListener);

                    RingErrorListener errorListener = new RingErrorListener(this, player, key);
                    player.setOnErrorListener(errorListener);

                    // prepareAsync returns at once. RingPreparedListener starts playback later,
                    // and RingErrorListener handles errors reported from here on.
                    player.prepareAsync();
                } catch (Exception e) {
                    try {
                        MediaPlayer existingPlayer = this.mediaPlayer;
                        if (existingPlayer != null) existingPlayer.release();
                    } catch (Exception e2) {
                    }
                    this.mediaPlayer = null;
                    playDefaultRingtone(key);
                }
            } else {
                playDefaultRingtone(key);
            }
        } else {
            stopRinging(key);
        }
    }

    /**
     * Returns at once unless key still equals currentKey, so a fallback for a replaced or stopped
     * ring plays nothing.
     */
    public final void playDefaultRingtone(String key) {
        boolean isMatch = Intrinsics.areEqual(this.currentKey, key);
        if (!isMatch) return;

        try {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // A null default ringtone URI leaves the call silent.
            if (defaultUri == null) return;

            android.media.Ringtone rtone = RingtoneManager.getRingtone(this.service, defaultUri);
            if (rtone != null) {
                rtone.setAudioAttributes(this.audioAttributes);
                // Ringtone.setLooping exists only from API 28, hence the guard. Inside the guard,
                // the argument is always true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    rtone.setLooping(Build.VERSION.SDK_INT >= 28);
                }
                rtone.play();
            }
            // Stored even when null, so stopPlayback stops whichever ringtone is in use.
            this.ringtone = rtone;
        } catch (Exception e) {
            // Any failure tears everything down, audio focus included.
            stopPlayback();
        }
    }

    /**
     * Stops only when key matches currentKey or nothing owns the ring. Example: with currentKey A,
     * stopRinging(B) returns at once, while stopRinging(A) stops playback and clears currentKey.
     */
    public final void stopRinging(String key) {
        String current = this.currentKey;
        if (current != null && !Intrinsics.areEqual(current, key)) {
            return;
        }
        stopPlayback();
        this.currentKey = null;
    }

    /**
     * Each step is guarded on its own so that one failing call does not skip the rest. The player
     * is stopped before it is released.
     */
    public final void stopPlayback() {
        try {
            android.media.Ringtone rtone = this.ringtone;
            if (rtone != null) rtone.stop();
        } catch (Exception e) {
        }
        this.ringtone = null;

        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) player.stop();
        } catch (Exception e) {
        }

        try {
            MediaPlayer player2 = this.mediaPlayer;
            if (player2 != null) player2.release();
        } catch (Exception e) {
        }
        this.mediaPlayer = null;

        // On API 26 and later, focus is abandoned with the same request object used to obtain it;
        // older versions use the legacy call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = this.audioFocusRequest;
            if (request != null) {
                this.audioManager.abandonAudioFocusRequest(request);
            }
        } else {
            this.audioManager.abandonAudioFocus(null);
        }
    }
}
