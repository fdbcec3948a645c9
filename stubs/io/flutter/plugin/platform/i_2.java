// Stand-in for the engine's platform views accessibility delegate: what the accessibility bridge asks of
// the views controllers.
package io.flutter.plugin.platform;

import io.flutter.view.g_2;

public interface i_2 {

    /**
     * Detaches the accessibility bridge.
     */
    void m();

    /**
     * Attaches the accessibility bridge.
     */
    void b(g_2 bridge);

    boolean f(int viewId);

    void h(int viewId);
}
