package functions;

import android.app.Notification;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import runtime.CallableAdapter;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * A reference to IncomingCallForegroundService.startForegroundNotification, bound to the service
 * that is the receiver.
 */
public final class FunctionAdapter extends CallableAdapter implements Function1<Object, Object> {

    public FunctionAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags, int kotlinLanguageVersion, int variant) {
        super(arity, receiver, owner, name, signature, flags, kotlinLanguageVersion);
    }

    @Override
    public final Object invoke(Object notification) {
        IncomingCallForegroundService.startForegroundNotification((IncomingCallForegroundService) this.receiver, (Notification) notification);
        return Unit.INSTANCE;
    }
}
