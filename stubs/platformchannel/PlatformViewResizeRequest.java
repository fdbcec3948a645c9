// Stand-in for Flutter's PlatformViewsChannel.PlatformViewResizeRequest: the new size of one platform view.
package platformchannel;

public final class PlatformViewResizeRequest {

    public final int viewId;
    public final double width;
    public final double height;

    public PlatformViewResizeRequest(int viewId, double width, double height) {
        this.viewId = viewId;
        this.width = width;
        this.height = height;
    }
}
