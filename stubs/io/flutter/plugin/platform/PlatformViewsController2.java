// Stand-in for the engine's second platform views controller: its views, the accessibility bridge it is
// given, its channel handler, the views registry and the JNI handle.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

public final class PlatformViewsController2 {

    public final SparseArray<View> views = new SparseArray<>();
    public final PlatformViewsController.Accessibility accessibilityEventsDelegate = new PlatformViewsController.Accessibility();
    public final Handler channelHandler = new Handler();
    public final Registry registry;
    // Null until the engine attaches.
    public Jni flutterJNI;

    public PlatformViewsController2(Registry registry) {
        this.registry = registry;
    }

    public View getPlatformViewById(int viewId) {
        return this.views.get(viewId);
    }

    public void detachAccessibilityBridge() {
        this.accessibilityEventsDelegate.accessibilityBridge = null;
    }

    /**
     * The channel handler; controller is the controller it serves.
     */
    public final class Handler {

        public final Object controller = PlatformViewsController2.this;
    }

    /**
     * The view factories by view type, each making the view for a view id.
     */
    public static final class Registry {

        public final Map<String, IntFunction<View>> factories = new HashMap<>();
    }

    /**
     * The engine's native side, answered by the host.
     */
    public interface Jni {

        boolean IsSurfaceControlEnabled();
    }
}
