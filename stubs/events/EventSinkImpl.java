// Stand-in for the engine's event sink: each event is sent over the stream's channel to the Dart side.
package events;

import shared.SharedChannel;

public final class EventSinkImpl implements EventSink {

    public final SharedChannel channel;

    public EventSinkImpl(SharedChannel channel) {
        this.channel = channel;
    }

    @Override
    public void success(Object event) {
        // Sends the raw event; Flutter's sink first encodes it as a success envelope.
        this.channel.send(event, null);
    }
}
