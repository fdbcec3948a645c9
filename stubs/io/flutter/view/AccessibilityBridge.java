// Stand-in for the engine's AccessibilityBridge, a host that isn't here: only handed to the views controllers.
package io.flutter.view;

public final class AccessibilityBridge {
}
