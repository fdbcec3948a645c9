// Stand-in for Flutter's MethodCall: a method name and its arguments as the Dart side sent them.
package channel;

import java.util.Map;

public final class ChannelCall {

    public final String method;
    /**
     * Map only; Flutter's MethodCall arguments may be any value.
     */
    public final Map<String, Object> arguments;

    public ChannelCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return this.arguments == null ? null : this.arguments.get(key);
    }
}
