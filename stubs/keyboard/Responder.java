// Stand-in for the engine's keyboard Responder: a handler that each key event is offered to.
package keyboard;

import android.view.KeyEvent;

public interface Responder {

    void handleEvent(KeyEvent event, OnKeyEventHandledCallback callback);
}
