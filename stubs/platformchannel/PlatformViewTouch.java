// Stand-in for Flutter's PlatformViewsChannel.PlatformViewTouch: a touch on one platform view.
package platformchannel;

import android.view.MotionEvent;

public final class PlatformViewTouch {

    public final int viewId;
    /**
     * Flutter's touch holds raw pointer fields rather than a MotionEvent.
     */
    public final MotionEvent event;

    public PlatformViewTouch(int viewId, MotionEvent event) {
        this.viewId = viewId;
        this.event = event;
    }
}
