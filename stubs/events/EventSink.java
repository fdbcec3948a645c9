// Stand-in for Flutter's EventChannel.EventSink: where an event stream's events go.
package events;

/**
 * Flutter's EventSink also has error and endOfStream; only success is declared here.
 */
public interface EventSink {

    void success(Object event);
}
