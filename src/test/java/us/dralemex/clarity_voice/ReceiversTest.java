/*
 * Checks how the push receiver routes messages into the ring service and what the cached ring
 * config stores. Pushes are sent as broadcasts, and the service start they cause, if any, is read
 * back. The config is cached by command and then loaded again through MultiRoleHelper over a
 * freshly built service. That shows what survives in shared preferences, including an
 * authorization that is stored encrypted instead of as plain text.
 */
package us.dralemex.clarity_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import app.platform.MultiRoleHelper;
import app.ring.CachedRingLine;
import app.ring.NativeRingConfig;
import app.ring.RingChoice;
import app.ring.RingSource;

import calls.CallRegistry;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import start.Phone;

public class ReceiversTest extends PhoneCase {

    /**
     * Sends the extras as a push broadcast, runs the main looper so the receiver handles it, and
     * returns the next started service, or null if none started; every value must be a String.
     */
    private Intent started(Map<String, Object> extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(Phone.PACKAGE);
        for (Map.Entry<String, Object> extra : extras.entrySet()) push.putExtra(extra.getKey(), (String) extra.getValue());
        phone.app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(phone.app).getNextStartedService();
    }

    private SharedPreferences stored() {
        return phone.app.getSharedPreferences("clarity_native_incoming_ring", Context.MODE_PRIVATE);
    }

    /**
     * Loads the config with a new service instance, so only what was written to storage is read.
     */
    private NativeRingConfig loaded() {
        return new MultiRoleHelper(Robolectric.buildService(IncomingCallForegroundService.class).get()).loadRingConfig();
    }

    @Test
    public void pushRoutesCallsToTheRingService() throws Exception {
        // A metadata push with a call id starts the ring service. The extracted id is trimmed, but
        // the metadata is passed on exactly as received.
        Intent start = started(extras("metadata", "{\"call_id\":\" c1 \",\"caller_name\":\"Ann\"}"));
        assertEquals(IncomingCallForegroundService.class.getName(), start.getComponent().getClassName());
        assertEquals(Phone.PACKAGE + ".INCOMING_RING_START", start.getAction());
        assertEquals("c1", start.getStringExtra("call_id"));
        assertEquals("{\"call_id\":\" c1 \",\"caller_name\":\"Ann\"}", start.getStringExtra("metadata"));

        // Malformed JSON, metadata without a call id, and a kind other than call all start
        // nothing.
        assertNull(started(extras("metadata", "{not json")));
        assertNull(started(extras("metadata", "{\"caller_name\":\"Ann\"}")));
        assertNull(started(extras("kind", "message", "call_id", "c2")));

        // A call-kind push becomes a companion ring. Its JSON keeps three of the four extras, with
        // ring_timeout_seconds still the string "30".
        Intent companion = started(extras("kind", "call", "call_id", "c2", "ring_timeout_seconds", "30", "extra", "x"));
        assertEquals(Phone.PACKAGE + ".INCOMING_RING_COMPANION", companion.getAction());
        JSONObject json = new JSONObject(companion.getStringExtra("companion"));
        assertEquals(3, json.length());
        assertEquals("30", json.getString("ring_timeout_seconds"));
        // A ringing companion leaves the call open; the push with state answered below marks its
        // call ended in CallRegistry.
        assertFalse(CallRegistry.isEnded(phone.app, "c2"));

        started(extras("kind", "call", "call_id", "c3", "state", "answered"));
        assertTrue(CallRegistry.isEnded(phone.app, "c3"));
    }

    @Test
    public void cacheStoresTheConfigWithItsAuthorizationEncryptedAndLoadsItBack() {
        phone.command("INCOMING_RING_CACHE", extras("lines_json", "[{\"id\":1,\"choice\":\"silent\",\"ring_timeout_seconds\":30},"
                + "{\"id\":2,\"choice\":\"url\",\"uri\":\"t/a.mp3\",\"ring_timeout_seconds\":60},{\"id\":3,\"ring_timeout_seconds\":200}]",
                "base_url", " https://ring.example/x/ ", "status_url", "https://ring.example/status", "authorization", "Bearer secret"));
        // The stored value is Base64 of more than 12 bytes that do not contain the plain token.
        byte[] stored = Base64.decode(stored().getString("authorization_encrypted", ""), Base64.NO_WRAP);
        assertTrue(stored.length > 12 && !new String(stored).contains("secret"));

        NativeRingConfig config = loaded();
        // Relative uris are joined to the trimmed base_url, and a line without a choice rings the
        // system tone.
        assertEquals(List.of(new CachedRingLine(1, new RingChoice(RingSource.SILENT, null)),
                new CachedRingLine(2, new RingChoice(RingSource.URL, "https://ring.example/x/t/a.mp3")),
                new CachedRingLine(3, new RingChoice(RingSource.SYSTEM, null))), config.cache.lines);
        assertEquals("Bearer secret", config.authorization);
        // The ring cap follows the cached timeouts: 30, 60 and 200 s give 62000 ms here, while the
        // later cache with one 4 s line gives 45000 ms.
        assertEquals(62000, config.maximumRingMillis);

        // A blank authorization removes the stored value instead of encrypting the spaces.
        phone.command("INCOMING_RING_CACHE", extras("lines_json", "[{\"ring_timeout_seconds\":4}]", "authorization", " "));
        assertNull(stored().getString("authorization_encrypted", null));
        assertNull(loaded().authorization);
        assertEquals(45000, loaded().maximumRingMillis);
    }

    @Test
    public void clearEmptiesTheConfigAndEndsTheRing() {
        phone.command("INCOMING_RING_CACHE", extras("lines_json", "[]", "base_url", "https://ring.example/"));
        phone.command("INCOMING_RING_START", extras("call_id", "c1", "choice", "system"));
        // Clear wipes every stored preference and also stops the ring in progress.
        phone.command("INCOMING_RING_CLEAR", extras());
        assertTrue(stored().getAll().isEmpty());
        assertNull(phone.ringService());
    }
}
