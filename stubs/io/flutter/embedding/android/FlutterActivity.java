// Stand-in for Flutter's FlutterActivity, a host that isn't here: when created it makes an engine with
// named method channels and calls the activity's configuration hook; invokeMethod is the Dart side's call.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import bridge.MethodChannelResult;
import channel.CallHandler;
import channel.ChannelCall;

import java.util.HashMap;
import java.util.Map;

public class FlutterActivity extends Activity {

    public Engine engine;

    /**
     * The engine's method channels by name.
     */
    public static final class Engine {

        public final Map<String, CallHandler> channels = new HashMap<>();

        public void setMethodCallHandler(String channel, CallHandler handler) {
            this.channels.put(channel, handler);
        }

        /**
         * A call from the Dart side; a channel without a handler answers not-implemented.
         */
        public MethodChannelResult invokeMethod(String channel, String method, Map<String, Object> arguments) {
            MethodChannelResult result = new MethodChannelResult();
            CallHandler handler = this.channels.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(new ChannelCall(method, arguments), result);
            }
            return result;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.engine = new Engine();
        configureFlutterEngine(this.engine);
    }

    /**
     * Empty here, whereas Flutter's default registers the generated plugins unless the host
     * supplied the engine.
     */
    public void configureFlutterEngine(Engine engine) {
    }
}
