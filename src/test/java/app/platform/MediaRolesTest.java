/*
 * Exercises the different roles of MultiRoleHelper under Robolectric. It wraps a playlist parser
 * factory so that a non-empty key list is applied to each parsed manifest. It builds async codec
 * adapters whose configure flags and buffer enqueuer depend on SDK level and MIME type, encodes
 * event messages, creates extractors through extension loaders, and maps track types to sample
 * queues. The codec test shares the flags, failure and threads fields with the shadow decoder's
 * onConfigured callback, so those fields only hold meaningful values after adapter() has run.
 */
package app.platform;

import static org.junit.Assert.*;

import android.media.*;
import android.net.Uri;
import android.view.Surface;

import codec.*;
import datasource.DataSourceInputStream;
import extractor.*;
import hls.*;
import loader.ExtensionLoader;
import media.DeviceInfo;
import metadata.EventMessage;
import offline.FilterableManifest;
import source.SampleQueue;
import upstream.Parser;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

@RunWith(RobolectricTestRunner.class)
public class MediaRolesTest {

    /**
     * Minimal extractor whose only constructor takes a String; the loaders below look up that
     * constructor, so a loader declared with Integer finds nothing to call.
     */
    public static final class Ext implements Extractor {
        public Ext(String s) {}
    }

    /**
     * Configure flags last passed to the shadow decoder's onConfigured, read right after each
     * adapter is built.
     */
    private int flags;
    /**
     * When non-null, onConfigured throws this exception, so the codec fails during configuration.
     */
    private RuntimeException failure;
    /**
     * Threads alive during configuration whose name ends in "(7)"; the failure case passes track
     * type 7 and then checks that such a thread stops.
     */
    private final List<Thread> threads = new ArrayList<>();

    @Test
    public void parsesManifestWithAndWithoutKeys() throws Exception {
        // Each manifest echoes the keys it is given, so the parse result shows what the helper
        // passed: main returns the key list itself, and media prefixes it with "media ".
        FilterableManifest main = keys -> keys;
        FilterableManifest media = keys -> "media " + keys;
        PlaylistParserFactory delegate = new PlaylistParserFactory() {
            public Parser createPlaylistParser() {
                return (uri, in) -> main;
            }
            public Parser createPlaylistParser(MultivariantPlaylist m, MediaPlaylist p) {
                return (uri, in) -> media;
            }
        };
        Uri uri = Uri.EMPTY;
        DataSourceInputStream in = new DataSourceInputStream(new ByteArrayInputStream(new byte[0]));
        MultivariantPlaylist m = new MultivariantPlaylist();
        MediaPlaylist p = new MediaPlaylist();
        List<String> keys = List.of("0.1");
        // A non-empty key list is applied by both parser kinds; "media [0.1]" is the prefix
        // followed by List.toString of ["0.1"].
        MultiRoleHelper keyed = new MultiRoleHelper(0, delegate, keys);
        assertEquals(keys, keyed.createPlaylistParser().parse(uri, in));
        assertEquals("media [0.1]", keyed.createPlaylistParser(m, p).parse(uri, in));
        // A null or empty key list leaves the delegate's manifest untouched, so the very same
        // instance comes back.
        assertSame(main, new MultiRoleHelper(0, delegate, null).createPlaylistParser().parse(uri, in));
        assertSame(media, new MultiRoleHelper(0, delegate, List.of()).createPlaylistParser(m, p).parse(uri, in));
    }

    private AsyncCodecAdapter adapter(int sdk, int trackType, String mime) throws Exception {
        // The decoder is registered under the name "c", which is the codec name the configuration
        // below asks for.
        ShadowMediaCodec.addDecoder("c", new CodecConfig(64, 64, new CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {}
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int configureFlags) {
                flags = configureFlags;
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.getName().endsWith("(7)")) threads.add(t);
                }
                if (failure != null) {
                    throw failure;
                }
            }
        }));
        // DeviceInfo.sdkInt is static, so it must be set before createAdapter reads it.
        DeviceInfo.sdkInt = sdk;
        return new MultiRoleHelper(trackType).createAdapter(new CodecConfiguration(new CodecConfiguration.CodecInfo("c"),
                new CodecConfiguration.Format(mime), new MediaFormat(), null, null));
    }

    @Test
    public void adaptersPickCallbackSupportAndReleaseOnFailure() throws Exception {
        // Each case is {sdk, mime, expected flags}. Video gets flag 4 at SDK 34 and audio only at
        // 35, while video at 33 and audio at 34 get 0; flag 4 always comes with a
        // MultiRoleDelegate enqueuer.
        Object[][] cases = {{33, "video/avc", 0}, {34, "audio/raw", 0}, {34, "video/avc", 4}, {35, "audio/raw", 4}};
        for (Object[] c : cases) {
            AsyncCodecAdapter adapter = adapter((Integer) c[0], 2, (String) c[1]);
            assertEquals(c[2], flags);
            assertEquals(flags == 4, adapter.bufferEnqueuer instanceof MultiRoleDelegate);
            adapter.release();
        }
        // From here on onConfigured throws, so createAdapter must rethrow that same exception
        // object rather than wrap it.
        failure = new IllegalStateException();
        assertSame(failure, assertThrows(IllegalStateException.class, () -> adapter(34, 7, "audio/raw")));
        // Waits up to 5 s; if the thread is still alive after that, the failed adapter left its
        // thread running.
        threads.get(0).join(5000);
        assertFalse(threads.get(0).isAlive());
    }

    @Test
    public void encodesEventMessages() {
        MultiRoleHelper helper = new MultiRoleHelper(3, (byte) 0);
        // Expected layout: both strings NUL-terminated, then the two longs big-endian (1000 and
        // 7), then the message bytes, giving 2 + 2 + 8 + 8 + 1 = 21 bytes.
        assertArrayEquals(ByteBuffer.allocate(21).put("u\0v\0".getBytes()).putLong(1000).putLong(7).put((byte) 9).array(),
                helper.encode(new EventMessage("u", "v", 1000, 7, new byte[] {9})));
        // A null value is written as an empty string, so only its terminator appears. -1 and 1L <<
        // 40 show that both longs are written in full, giving 3 + 8 + 8 = 19 bytes with no body.
        assertArrayEquals(ByteBuffer.allocate(19).put("s\0\0".getBytes()).putLong(-1).putLong(1L << 40).array(),
                helper.encode(new EventMessage("s", null, -1, 1L << 40, new byte[0])));
    }

    @Test
    public void createsExtensionExtractors() {
        String ext = Ext.class.getName();
        ExtensionLoader present = new ExtensionLoader(ext, String.class);
        MultiRoleHelper helper = new MultiRoleHelper(present);
        // With the String loader a one-argument call builds Ext, but a no-argument call finds no
        // matching constructor and fails with its own message.
        assertTrue(helper.createExtractor("a") instanceof Ext);
        assertEquals("Unexpected error creating extractor",
                assertThrows(IllegalStateException.class, () -> helper.createExtractor()).getMessage());
        // An Integer loader has no matching constructor on Ext, so creation fails with "Error
        // instantiating extension".
        MultiRoleHelper failing = new MultiRoleHelper(new ExtensionLoader(ext, Integer.class));
        assertEquals("Error instantiating extension",
                assertThrows(RuntimeException.class, () -> failing.createExtractor(1)).getMessage());
        // Replacing the loader through the public first field makes creation work again.
        failing.first = present;
        assertTrue(failing.createExtractor("a") instanceof Ext);
        // A loader for a class that does not exist yields null instead of throwing; setting first
        // afterwards still yields null.
        MultiRoleHelper missing = new MultiRoleHelper(new ExtensionLoader("no.Such"));
        assertNull(missing.createExtractor());
        missing.first = present;
        assertNull(missing.createExtractor("a"));
    }

    @Test
    public void tracksMatchFirstTypeElseDiscard() {
        SampleQueue a = new SampleQueue();
        // Types {2, 1, 1} pair with queues {null, a, null}. The first entry whose type matches
        // wins, so type 1 gets a from index 1 even though index 2 also has type 1.
        MultiRoleHelper helper = new MultiRoleHelper(0, new int[] {2, 1, 1}, new SampleQueue[] {null, a, null});
        assertSame(a, helper.track(1));
        // A type with no entry gets a DiscardingTrackOutput, and a warning is logged under the
        // BaseMediaChunkOutput tag.
        assertTrue(helper.track(3) instanceof DiscardingTrackOutput);
        assertEquals("Unmatched track of type: 3", ShadowLog.getLogsForTag("BaseMediaChunkOutput").get(0).msg);
    }
}
