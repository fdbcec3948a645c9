/*
 * Calls the activity's method channels through the Phone harness and checks their platform
 * effects. These are DTMF tones recorded by the shadow ToneGenerator, the lock-screen and
 * screen-on flags on the activity window, and the call-in-progress foreground notification.
 * Unknown methods on every channel reply notImplemented, and onDestroy clears the flags and drops
 * the tone generator.
 */
package us.dralemex.clarity_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.media.ToneGenerator;
import android.view.WindowManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;


public class MainActivityTest extends PhoneCase {

    /**
     * Plays a tone through the channel and returns the most recent tone the shadow recorded, so
     * each check sees only its own tone.
     */
    private ShadowToneGenerator.Tone tone(Map<String, Object> arguments) {
        assertEquals("success", phone.call("clarity/tone", "tone", arguments).reply);
        return ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1);
    }

    @Test
    public void toneChannelPlaysTheKeysDtmfTone() {
        // Key "5" plays the matching DTMF tone for 150 ms, "#" plays TONE_DTMF_P, and a missing
        // key defaults to digit 0.
        assertEquals(ToneGenerator.TONE_DTMF_5, tone(Map.of("key", "5")).type());
        assertEquals(150, tone(Map.of("key", "5")).duration().toMillis());
        assertEquals(ToneGenerator.TONE_DTMF_P, tone(Map.of("key", "#")).type());
        assertEquals(ToneGenerator.TONE_DTMF_0, tone(Map.of()).type());
    }

    @Test
    public void setActiveSetsAndClearsTheLockScreenFlags() {
        // Keep-screen-on is set first, so the second call can show that turning off clears it too.
        phone.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        phone.call("clarity/lock_screen", "setActive", Map.of("active", true, "show_when_locked", true));
        assertTrue(shadowOf(phone.activity).getTurnScreenOn() && shadowOf(phone.activity).getShowWhenLocked());

        // The string "true" is not taken as active, so this call clears turn-screen-on,
        // show-when-locked and keep-screen-on.
        phone.call("clarity/lock_screen", "setActive", Map.of("active", "true", "show_when_locked", false));
        assertFalse(shadowOf(phone.activity).getTurnScreenOn() || shadowOf(phone.activity).getShowWhenLocked());
        assertEquals(0, phone.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void callServiceChannelRunsTheCallInProgressNotification() {
        phone.call("clarity/call_service", "start", null);
        // Notification 42 carries the call-in-progress text while the service runs; stopping
        // removes both the service and the notification.
        assertEquals("Call in progress", shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(42).extras.getString("android.text"));
        phone.call("clarity/call_service", "stop", null);
        assertTrue(phone.services.isEmpty());
        assertNull(shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(42));
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        for (String channel : new String[]{"clarity/tone", "clarity/lock_screen", "clarity/call_service"}) {
            assertEquals("notImplemented", phone.call(channel, "other", Map.of()).reply);
        }
    }

    @Test
    public void destroyClearsTheFlagsAndReleasesTheToneGenerator() {
        tone(Map.of("key", "1"));
        phone.call("clarity/lock_screen", "setActive", Map.of("active", true, "show_when_locked", true));
        phone.activity.onDestroy();
        assertNull(phone.activity.toneGenerator);
        assertFalse(shadowOf(phone.activity).getTurnScreenOn() || shadowOf(phone.activity).getShowWhenLocked());
    }
}
