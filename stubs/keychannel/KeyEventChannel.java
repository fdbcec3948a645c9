// Stand-in for Flutter's KeyEventChannel: the channel that key events are sent to the framework on.
package keychannel;

import shared.SharedChannel;

public final class KeyEventChannel {

    public final SharedChannel channel;

    public KeyEventChannel(SharedChannel channel) {
        this.channel = channel;
    }
}
