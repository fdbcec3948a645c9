// Stand-in for the engine's OnKeyEventHandledCallback: told whether the framework handled a key event.
package keyboard;

public interface OnKeyEventHandledCallback {

    void onKeyEventHandled(boolean canHandleEvent);
}
