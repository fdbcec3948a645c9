// Stand-in for Flutter's EventChannel.StreamHandler: the platform side of an event stream, told when the
// Dart side starts and stops listening.
package events;

public interface StreamHandler {

    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
}
