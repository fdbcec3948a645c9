/*
 * Drives the incoming-ring service through the Phone harness. Commands and pushes start, stop and
 * cache rings, and each test reads back the posted notification and phone.ringing(). That string
 * gives the call id, the ring choice and, for URL rings, the resolved address, or "nothing" when
 * no ring sounds. A cached line config, a fake status server and phone.pass(seconds) cover status
 * lookups and ring windows, and a call already in progress blocks every kind of ring.
 */
package us.dralemex.clarity_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.media.AudioManager;
import android.service.notification.StatusBarNotification;


import org.junit.Test;


public class IncomingRingTest extends PhoneCase {

    /**
     * Stores a line cache: base_url resolves relative tone uris, status_url points at the fake
     * status server, and lines_json holds the per-line config.
     */
    private void cache(String linesJson) {
        phone.command("INCOMING_RING_CACHE", extras("lines_json", linesJson, "base_url", "https://ring.example/app/",
                "status_url", phone.statusServer.url(), "authorization", "Bearer t1"));
    }

    /**
     * Returns the text of the incoming-call notification, or null when none is posted; each call
     * also checks the notification id 9102 and the title.
     */
    private String notificationText() {
        StatusBarNotification[] posted = phone.app.getSystemService(NotificationManager.class).getActiveNotifications();
        if (posted.length == 0) return null;
        assertEquals(9102, posted[0].getId());
        assertEquals("Incoming call", posted[0].getNotification().extras.getCharSequence("android.title").toString());
        return posted[0].getNotification().extras.getCharSequence("android.text").toString();
    }

    @Test
    public void startShowsTheCallerAndRingsItsChoiceUntilStopped() {
        cache("[]");
        // The call id is trimmed from " c1 " to c1, and caller_name becomes the notification text.
        // The relative uri tones/a.mp3 is appended to the cached base_url, so the app path is
        // kept.
        phone.command("INCOMING_RING_START", extras("call_id", " c1 ", "metadata", "{\"caller_name\":\"Ann\"}", "choice", "url", "uri", "tones/a.mp3"));
        assertEquals("Ann", notificationText());
        assertEquals("c1 url https://ring.example/app/tones/a.mp3", phone.ringing());

        // Stopping the active call removes both the notification and the ring service.
        phone.command("INCOMING_RING_STOP", extras("call_id", "c1", "terminal_path", "ANSWERED_HERE"));
        assertNull(notificationText());
        assertNull(phone.ringService());
    }

    @Test
    public void callerLabelFallsBackToNumberThenUnknown() {
        // "Outbound Call" is not shown as a name, so the number is used instead; metadata that
        // does not parse falls back to "Unknown caller".
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "metadata", "{\"caller_name\":\"Outbound Call\",\"caller_number\":\"+1555\"}"));
        assertEquals("+1555", notificationText());
        phone.command("INCOMING_RING_START", extras("call_id", "c2", "metadata", "not json"));
        assertEquals("Unknown caller", notificationText());
    }

    @Test
    public void choicesRingOnlyWhenTheRingerMayBeHeard() {
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "silent"));
        assertEquals("c1 silent", phone.ringing());
        phone.command("INCOMING_RING_START", extras("call_id", "c2", "choice", "system"));
        assertEquals("c2 system", phone.ringing());

        // With the ring stream at volume 0, a system choice is downgraded to silent.
        phone.app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        phone.command("INCOMING_RING_START", extras("call_id", "c3", "choice", "system"));
        assertEquals("c3 silent", phone.ringing());
    }

    @Test
    public void withoutChoiceTheStatusAnswerPicksTheCachedLineElseSystemRings() {
        cache("[{\"id\":7,\"choice\":\"url\",\"uri\":\"/seven.mp3\"}]");
        phone.statusServer.authorization = "Bearer t1";
        phone.statusServer.statuses.put("c1", "{\"state\":\"ringing\",\"called_line_id\":7}");
        // The push gives only a call id and no choice, so the ring asks the status server for the
        // called line and uses that line's cached choice.
        phone.push(extras("metadata", "{\"call_id\":\"c1\"}"));
        assertEquals("c1 url https://ring.example/seven.mp3", phone.ringing());

        // c2 has no status entry, so no line is found and the system ringtone plays.
        phone.push(extras("metadata", "{\"call_id\":\"c2\"}"));
        assertEquals("c2 system", phone.ringing());

        // Once the status reports answered, the next poll one simulated second later ends the
        // ring.
        phone.statusServer.statuses.put("c2", "{\"state\":\"answered\"}");
        phone.pass(1);
        assertNull(phone.ringService());
    }

    @Test
    public void ringWindowEndsTheRing() {
        // The 10 s window still rings at 11 s; by 12 s both the service and the notification are
        // gone.
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "ring_timeout_seconds", 10));
        phone.pass(11);
        assertEquals("c1 system", phone.ringing());
        phone.pass(1);
        assertNull(phone.ringService());
        assertNull(notificationText());

        cache("[{\"id\":1,\"ring_timeout_seconds\":20},{\"id\":2,\"ring_timeout_seconds\":121}]");
        // With lines cached, the 4 s asked for here does not apply: the ring still sounds at 21 s
        // and has ended by 22 s.
        phone.command("INCOMING_RING_START", extras("call_id", "c2", "ring_timeout_seconds", 4));
        phone.pass(21);
        assertEquals("c2 system", phone.ringing());
        phone.pass(1);
        assertNull(phone.ringService());
    }

    @Test
    public void endedCallShowsNothingAndAStopForEitherTakenOverCallEndsBoth() {
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "silent"));
        phone.command("INCOMING_RING_START", extras("call_id", "c2", "choice", "system"));
        assertEquals("c2 system", phone.ringing());
        // Stopping c1, the call that c2 took over, ends the whole ring even though the
        // terminal_path is unknown.
        phone.command("INCOMING_RING_STOP", extras("call_id", "c1", "terminal_path", "NOT_A_REASON"));
        assertNull(phone.ringService());

        // A later start for the stopped call is ignored, with no service and no notification.
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "system"));
        assertNull(phone.ringService());
        assertNull(notificationText());
    }

    @Test
    public void companionRingsItsRingtoneAndANonRingingStateEndsIt() {
        // The companion ringtone is used as given because no base_url is cached here; a blank
        // ringtone means silent, and a missing one means system.
        phone.command("INCOMING_RING_COMPANION", extras("companion", "{\"call_id\":\"c1\",\"ringtone\":\"b.mp3\"}"));
        assertEquals("c1 url b.mp3", phone.ringing());
        assertEquals("Unknown caller", notificationText());
        phone.command("INCOMING_RING_COMPANION", extras("companion", "{\"call_id\":\"c2\",\"ringtone\":\" \"}"));
        assertEquals("c2 silent", phone.ringing());
        phone.command("INCOMING_RING_COMPANION", extras("companion", "{\"call_id\":\"c3\"}"));
        assertEquals("c3 system", phone.ringing());

        // A state other than ringing for the active companion call ends the ring.
        phone.command("INCOMING_RING_COMPANION", extras("companion", "{\"call_id\":\"c3\",\"state\":\"declined\"}"));
        assertNull(phone.ringService());
    }

    @Test
    public void stopAllEndsWhateverRings() {
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "system"));
        phone.command("INCOMING_RING_STOP_ALL", extras());
        assertNull(phone.ringService());
        assertNull(notificationText());
    }

    @Test
    public void removingTheTaskOrDestroyingTheServiceEndsTheRing() {
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "system"));
        // Removing the task ends the ring; settle runs the queued work so the service is gone
        // before the check.
        phone.ringService().onTaskRemoved(null);
        phone.settle();
        assertNull(phone.ringService());

        phone.command("INCOMING_RING_START", extras("call_id", "c2", "choice", "system"));
        IncomingCallForegroundService service = phone.ringService();
        // Calling onDestroy directly shows the cleanup: the active call and the ringtone are
        // cleared, and the background executor is shut down.
        service.onDestroy();
        assertNull(service.controller.activeCallId);
        assertNull(service.playback.ringtone);
        assertTrue(service.backgroundExecutor.isShutdown());
    }

    @Test
    public void shortServiceTimeLimitEndsTheRing() {
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "system"));
        // onTimeout is the platform callback for the short-service time limit, and it ends the
        // ring just as a stop does.
        phone.ringService().onTimeout(1);
        phone.settle();
        assertNull(phone.ringService());
        assertNull(notificationText());
    }

    @Test
    public void callInProgressRefusesRings() {
        // Starting the call service sets CallState.inProgress; after that neither a start nor a
        // companion ring produces a ring service or any sound.
        assertEquals("success", phone.call("clarity/call_service", "start", null).reply);
        assertTrue(CallState.inProgress);
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "system"));
        assertEquals("nothing", phone.ringing());
        phone.command("INCOMING_RING_COMPANION", extras("companion", "{\"call_id\":\"c2\"}"));
        assertNull(phone.ringService());
        assertEquals("nothing", phone.ringing());

        // Stopping the call service clears the flag, and rings work again.
        assertEquals("success", phone.call("clarity/call_service", "stop", null).reply);
        assertFalse(CallState.inProgress);
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "system"));
        assertEquals("c1 system", phone.ringing());
    }
}
