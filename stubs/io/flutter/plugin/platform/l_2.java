// Stand-in for the engine's first platform views controller: its views, the accessibility bridge it is
// given (s), the flag B and the channel handler F that acts on its views.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import extractor.PlatformViewCreationRequest;
import io.flutter.view.g_2;
import loader.ExtensionLoader;
import platformchannel.PlatformViewResizeRequest;
import platformchannel.PlatformViewTouch;

public final class l_2 {

    public final SparseArray<View> views = new SparseArray<>();
    public final Accessibility s = new Accessibility();
    public final Handler F = new Handler();
    public final k_2.Registry registry;
    // Whether the views are kept in the native view hierarchy.
    public boolean B;

    public l_2(k_2.Registry registry) {
        this.registry = registry;
    }

    public void m() {
        this.s.a = null;
    }

    /**
     * Whether this controller shows the view.
     */
    public boolean f(int viewId) {
        return this.views.get(viewId) != null;
    }

    public View h(int viewId) {
        return this.views.get(viewId);
    }

    /**
     * Holds the accessibility bridge, null when detached.
     */
    public static final class Accessibility {

        public g_2 a;
    }

    /**
     * The channel handler; l is the controller it serves.
     */
    public final class Handler {

        public final Object l = l_2.this;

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
            views.get(viewId).setLayoutDirection(direction);
        }

        public void clearFocus(int viewId) {
            views.get(viewId).clearFocus();
        }

        public void createForTextureLayer(PlatformViewCreationRequest request) {
            createPlatformView(request);
        }

        public void resize(PlatformViewResizeRequest request, ExtensionLoader callback) {
            views.get(request.viewId).setLayoutParams(new ViewGroup.LayoutParams((int) request.width, (int) request.height));
        }

        public void createPlatformView(PlatformViewCreationRequest request) {
            views.put(request.viewId, registry.factories.get(request.viewType).apply(request.viewId));
        }
    }
}
