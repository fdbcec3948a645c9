/*
 * Hosts the Flutter UI and bridges it to native code. Three method channels are registered, each
 * with a ToneMethodHandler built with a different index, and handleMethodCall starts or stops
 * CallForegroundService. setLockScreenFlags controls lock-screen and screen-on state, and
 * keyToToneText maps dial keys to DTMF tone constants. onDestroy resets the window state and
 * releases the tone generator.
 */
package us.dralemex.clarity_voice;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Build;
import android.view.WindowManager;

import app.ring.ToneMethodHandler;

import bridge.MethodChannelResult;

import channel.ChannelCall;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
  public static final int ZERO = 0;
  public ToneGenerator toneGenerator;

  public static void handleMethodCall(MainActivity main, ChannelCall call, MethodChannelResult result) {
    Intent service = new Intent(main, CallForegroundService.class);
    switch (call.method) {
      case "start":
        // From Android 8 startForegroundService is used, which obliges the service to call
        // startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          main.startForegroundService(service);
        } else {
          main.startService(service);
        }
        // Each handled method replies success with null, and any other method name gets
        // notImplemented.
        result.success(null);
        break;
      case "stop":
        main.stopService(service);
        result.success(null);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  // Serves the Dart side's tone, lock-screen and call-service channels.
  @Override
  public void configureFlutterEngine(FlutterActivity.Engine engine) {
    engine.setMethodCallHandler("clarity/tone", new ToneMethodHandler(this, 0));
    engine.setMethodCallHandler("clarity/lock_screen", new ToneMethodHandler(this, 1));
    engine.setMethodCallHandler("clarity/call_service", new ToneMethodHandler(this, 2));
  }

  // Sets the show-when-locked and turn-screen-on window state; keep-screen-on is cleared when off.
  public final void setLockScreenFlags(boolean on, boolean animate) {
    // From API 27 the activity setters are used, while older releases toggle the matching window
    // flags; animate drives show-when-locked and on drives turn-screen-on.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(animate);
      setTurnScreenOn(on);
    } else {
      if (animate) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      } else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      }
      if (on) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      } else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      }
    }
    // This method only ever clears keep-screen-on and never sets it.
    if (!on) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  // Map '0'-'9','*','#' to Android ToneGenerator DTMF tones
  public static int keyToToneText(String key) {
    switch (key) {
      case "0": return ToneGenerator.TONE_DTMF_0;
      case "1": return ToneGenerator.TONE_DTMF_1;
      case "2": return ToneGenerator.TONE_DTMF_2;
      case "3": return ToneGenerator.TONE_DTMF_3;
      case "4": return ToneGenerator.TONE_DTMF_4;
      case "5": return ToneGenerator.TONE_DTMF_5;
      case "6": return ToneGenerator.TONE_DTMF_6;
      case "7": return ToneGenerator.TONE_DTMF_7;
      case "8": return ToneGenerator.TONE_DTMF_8;
      case "9": return ToneGenerator.TONE_DTMF_9;
      case "*": return  ToneGenerator.TONE_DTMF_S;
      case "#": return ToneGenerator.TONE_DTMF_P;
      // Any other string, such as "A", falls back to the tone for 0, and a null key would throw
      // when switched on.
      default: return ToneGenerator.TONE_DTMF_0;
    }
  }

  @Override
  public void onDestroy() {
    // Both lock-screen flags are dropped before the window goes away. Then the native tone
    // resources are released and the field is nulled so a released generator is not reused.
    setLockScreenFlags(false, false);
    if(toneGenerator != null)
      toneGenerator.release();
    toneGenerator = null;
    super.onDestroy();
  }
}
