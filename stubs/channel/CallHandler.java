// Stand-in for Flutter's MethodChannel.MethodCallHandler: serves the calls made on one method channel.
package channel;

public interface CallHandler {

    void onMethodCall(ChannelCall call, MethodResult result);
}
