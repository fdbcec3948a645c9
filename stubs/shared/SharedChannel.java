// Stand-in for Flutter's BasicMessageChannel: each message goes to the Dart side, whose answer comes back
// through the reply.
package shared;

public final class SharedChannel {

    /**
     * The answer to one message.
     */
    public interface Reply {

        void reply(Object reply);
    }

    /**
     * The Dart side's stand-in: gets each message and answers it through the reply.
     */
    public interface Handler {

        void onMessage(Object message, Reply reply);
    }

    public final Handler handler;

    public SharedChannel(Handler handler) {
        this.handler = handler;
    }

    /**
     * reply is null when the sender wants no answer.
     */
    public void send(Object message, Reply reply) {
        // Calls the handler at once on the calling thread, unlike Flutter, which encodes the
        // message and delivers it asynchronously.
        this.handler.onMessage(message, reply);
    }
}
