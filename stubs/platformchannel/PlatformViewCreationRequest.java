// Stand-in for Flutter's PlatformViewsChannel.PlatformViewCreationRequest: a platform view to create, by
// the type its factory is registered under.
package platformchannel;

public final class PlatformViewCreationRequest {

    public final int viewId;
    /**
     * Only id and type, unlike Flutter's request, which also carries size, direction and creation
     * params.
     */
    public final String viewType;

    public PlatformViewCreationRequest(int viewId, String viewType) {
        this.viewId = viewId;
        this.viewType = viewType;
    }
}
