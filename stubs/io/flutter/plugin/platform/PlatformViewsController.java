// Stand-in for the engine's first platform views controller: its views, the accessibility bridge it is
// given, the flag synchronizeToNativeViewHierarchy and the channel handler that acts on its views.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.view.AccessibilityBridge;
import loader.ExtensionLoader;
import platformchannel.PlatformViewCreationRequest;
import platformchannel.PlatformViewResizeRequest;
import platformchannel.PlatformViewTouch;

public final class PlatformViewsController {

    public final SparseArray<View> views = new SparseArray<>();
    public final Accessibility accessibilityEventsDelegate = new Accessibility();
    public final Handler channelHandler = new Handler();
    public final PlatformViewsController2.Registry registry;
    // Whether the views are kept in the native view hierarchy.
    public boolean synchronizeToNativeViewHierarchy;

    public PlatformViewsController(PlatformViewsController2.Registry registry) {
        this.registry = registry;
    }

    public void detachAccessibilityBridge() {
        this.accessibilityEventsDelegate.accessibilityBridge = null;
    }

    /**
     * Whether this controller shows the view.
     */
    public boolean usesVirtualDisplay(int viewId) {
        // Answers true for any held view, whereas Flutter's answers true only for views shown
        // through a virtual display.
        return this.views.get(viewId) != null;
    }

    public View getPlatformViewById(int viewId) {
        return this.views.get(viewId);
    }

    /**
     * Holds the accessibility bridge, null when detached.
     */
    public static final class Accessibility {

        public AccessibilityBridge accessibilityBridge;
    }

    /**
     * The channel handler; controller is the controller it serves.
     */
    public final class Handler {

        public final Object controller = PlatformViewsController.this;

        public void offset(int viewId, double top, double left) {
            View view = views.get(viewId);
            view.setTranslationX((float) left);
            view.setTranslationY((float) top);
        }

        public void onTouch(PlatformViewTouch touch) {
            views.get(touch.viewId).dispatchTouchEvent(touch.event);
        }

        public void dispose(int viewId) {
            views.remove(viewId);
        }

        public void setDirection(int viewId, int direction) {
            // An unknown viewId throws NullPointerException here, whereas Flutter logs an error
            // and returns.
            views.get(viewId).setLayoutDirection(direction);
        }

        public void clearFocus(int viewId) {
            views.get(viewId).clearFocus();
        }

        public void createForTextureLayer(PlatformViewCreationRequest request) {
            createPlatformView(request);
        }

        public void resize(PlatformViewResizeRequest request, ExtensionLoader callback) {
            // Ignores callback, whereas Flutter calls it back with the new buffer size.
            views.get(request.viewId).setLayoutParams(new ViewGroup.LayoutParams((int) request.width, (int) request.height));
        }

        public void createPlatformView(PlatformViewCreationRequest request) {
            // A repeated viewId replaces the view here, whereas Flutter throws
            // IllegalStateException for it.
            views.put(request.viewId, registry.factories.get(request.viewType).apply(request.viewId));
        }
    }
}
