// Stand-in for the Flutter engine's reply to a method call: keeps the reply for the Dart side.
package bridge;

import channel.MethodResult;

/**
 * Stores answers instead of sending them to Dart as Flutter does.
 */
public final class MethodChannelResult implements MethodResult {

    // "success" or "notImplemented" once answered, null before.
    public String reply;
    public Object value;

    @Override
    public void success(Object result) {
        this.reply = "success";
        this.value = result;
    }

    @Override
    public void notImplemented() {
        this.reply = "notImplemented";
    }
}
