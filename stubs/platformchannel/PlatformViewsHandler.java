// Stand-in for Flutter's PlatformViewsChannel.PlatformViewsHandler: the platform views calls that the Dart
// side makes.
package platformchannel;

import loader.ExtensionLoader;

public interface PlatformViewsHandler {

    void offset(int viewId, double top, double left);

    void synchronizeToNativeViewHierarchy(boolean enabled);

    void onTouch(PlatformViewTouch touch);

    void dispose(int viewId);

    void setDirection(int viewId, int direction);

    void clearFocus(int viewId);

    long createForTextureLayer(PlatformViewCreationRequest request);

    void createForPlatformViewLayer(PlatformViewCreationRequest request);

    void resize(PlatformViewResizeRequest request, ExtensionLoader callback);

    void createPlatformView(PlatformViewCreationRequest request);

    boolean isSurfaceControlEnabled();
}
