/*
 * Starts a MediaPlayer once its asynchronous preparation finishes, but only if it is still
 * RingtonePlayer's active player for the same key.
 */
package app.ring;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class RingPreparedListener implements MediaPlayer.OnPreparedListener {

    public final RingtonePlayer ringPlayer;
    public final MediaPlayer mediaPlayer;
    public final String key;

    public RingPreparedListener(RingtonePlayer ringPlayer, MediaPlayer mediaPlayer, String key) {
        this.ringPlayer = ringPlayer;
        this.mediaPlayer = mediaPlayer;
        this.key = key;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        RingtonePlayer player = this.ringPlayer;
        // Both checks drop stale callbacks. stopPlayback nulls mediaPlayer, and a newer
        // startRinging changes currentKey, so an old preparation cannot start sound.
        if (
            player.mediaPlayer == this.mediaPlayer &&
            Intrinsics.areEqual(player.currentKey, this.key)
        ) {
            this.mediaPlayer.start();
        }
    }
}
