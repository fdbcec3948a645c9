/*
 * Serves method channel calls for MainActivity, with variant choosing the channel. Variant 0
 * answers "tone" by playing a short DTMF tone for a key through a ToneGenerator that is created on
 * the activity when first needed. Variant 1 answers "setActive" by setting lock-screen flags from
 * two boolean arguments. Any other variant forwards the call to MainActivity.handleMethodCall. On
 * the first two channels, an unknown method name gets notImplemented.
 */
package app.ring;

import android.media.AudioManager;
import android.media.ToneGenerator;

import bridge.MethodChannelResult;
import channel.CallHandler;
import channel.ChannelCall;
import channel.MethodResult;
import kotlin.jvm.internal.Intrinsics;

import us.dralemex.clarity_voice.MainActivity;

public final class ToneMethodHandler implements CallHandler {

    // Selects which channel this handler serves.
    public final int variant;
    public final MainActivity activity;

    public ToneMethodHandler(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(ChannelCall call, MethodResult result) {
        switch (this.variant) {
            case 0:
                String method = call.method;
                if (method.equals("tone")) {
                    Object arg = call.argument("key");
                    String key = (String) arg;
                    // A missing key becomes an empty string, which is passed on to
                    // MainActivity.keyToToneText.
                    if (key == null) {
                        key = "";
                    }
                    // success(null) is sent even when creating the generator or playing the tone
                    // throws.
                    try {
                        // The generator is created once, on the DTMF stream at volume 70 out of
                        // 100, and reused by later calls.
                        if (((MainActivity) this.activity).toneGenerator == null) {
                            ((MainActivity) this.activity).toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 70);
                        }
                        android.media.ToneGenerator generator = ((MainActivity) this.activity).toneGenerator;
                        if (generator != null) {
                            // Each tone lasts 150 milliseconds.
                            generator.startTone(MainActivity.keyToToneText(key), 150);
                        }
                    } catch (Exception e) {
                        // Tone playback failures are ignored.
                    }
                    ((MethodChannelResult) result).success(null);
                } else {
                    ((MethodChannelResult) result).notImplemented();
                }
                break;

            case 1:
                String method2 = call.method;
                if (method2.equals("setActive")) {
                    Object active = call.argument("active");
                    // Only a Boolean true counts, so a missing or non-boolean argument means
                    // false; the same holds for show_when_locked.
                    boolean active2 = Intrinsics.areEqual(active, Boolean.TRUE);
                    Object showWhenLocked = call.argument("show_when_locked");
                    boolean visible = Intrinsics.areEqual(showWhenLocked, Boolean.TRUE);
                    ((MainActivity) this.activity).setLockScreenFlags(active2, visible);
                    ((MethodChannelResult) result).success(null);
                } else {
                    ((MethodChannelResult) result).notImplemented();
                }
                break;

            default:
                MainActivity activity = (MainActivity) this.activity;
                MethodChannelResult channelResult = (MethodChannelResult) result;

                MainActivity.handleMethodCall(activity, call, channelResult);
                break;
        }
    }
}
