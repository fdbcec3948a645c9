// Stand-in for the engine's second platform views controller: its views, the accessibility bridge it is
// given, its channel handler y, the views registry l and the JNI handle o.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

public final class k_2 {

    public final SparseArray<View> views = new SparseArray<>();
    public final l_2.Accessibility q = new l_2.Accessibility();
    public final Handler y = new Handler();
    public final Registry l;
    // Null until the engine attaches.
    public Jni o;

    public k_2(Registry registry) {
        this.l = registry;
    }

    public View h(int viewId) {
        return this.views.get(viewId);
    }

    public void m() {
        this.q.a = null;
    }

    /**
     * The channel handler; m is the controller it serves.
     */
    public final class Handler {

        public final Object m = k_2.this;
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
