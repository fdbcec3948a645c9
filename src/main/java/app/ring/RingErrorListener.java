/*
 * Handles a playback error on a MediaPlayer that RingtonePlayer created. It releases that player
 * and falls back to the default ringtone for the same key.
 */
package app.ring;

import android.media.MediaPlayer;

public final class RingErrorListener implements MediaPlayer.OnErrorListener {

    public final RingtonePlayer ringPlayer;
    public final MediaPlayer mediaPlayer;
    public final String key;

    public RingErrorListener(RingtonePlayer ringPlayer, MediaPlayer mediaPlayer, String key) {
        this.ringPlayer = ringPlayer;
        this.mediaPlayer = mediaPlayer;
        this.key = key;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        RingtonePlayer player = this.ringPlayer;
        // Acts only while this player is still RingtonePlayer's current one. A late error from a
        // player that was already replaced or stopped is ignored.
        if (player.mediaPlayer == this.mediaPlayer) {
            player.mediaPlayer = null;
            try {
                this.mediaPlayer.release();
            } catch (Exception e) {
            }
            player.playDefaultRingtone(this.key);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
