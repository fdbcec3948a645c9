// Stand-in for the engine's platform views accessibility delegate: what the accessibility bridge asks of
// the views controllers.
package io.flutter.plugin.platform;

import io.flutter.view.AccessibilityBridge;

public interface PlatformViewsAccessibilityDelegate {

    void detachAccessibilityBridge();

    void attachAccessibilityBridge(AccessibilityBridge bridge);

    boolean usesVirtualDisplay(int viewId);

    /**
     * Returns nothing here, whereas Flutter's returns the View for viewId, or null.
     */
    void getPlatformViewById(int viewId);
}
