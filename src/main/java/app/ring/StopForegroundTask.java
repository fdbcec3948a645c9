/*
 * Removes an IncomingCallForegroundService from the foreground, exposed as a no-argument Kotlin
 * function. The service is the receiver that CallableAdapter holds.
 */
package app.ring;

import android.app.Service;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import runtime.CallableAdapter;

import us.dralemex.clarity_voice.IncomingCallForegroundService;

/**
 * The receiver must be the service; stopForeground(STOP_FOREGROUND_REMOVE), or stopForeground(true)
 * before API 24, also removes its notification.
 */
public final class StopForegroundTask extends CallableAdapter implements Function0<Object> {

    @Override
    public final Object invoke() {
        // The boolean overload is used below API 24 because STOP_FOREGROUND_REMOVE is not
        // available there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) ((IncomingCallForegroundService) this.receiver).stopForeground(Service.STOP_FOREGROUND_REMOVE);
        else ((IncomingCallForegroundService) this.receiver).stopForeground(true);
        return Unit.INSTANCE;
    }

    /**
     * Every parameter is passed straight to CallableAdapter, which stores the receiver that invoke
     * casts.
     */
    public StopForegroundTask(int receiverFlags, Object receiver, Class owner, String name, String signature, int flags, int kotlinLanguageVersion) {
        super(receiverFlags, receiver, owner, name, signature, flags, kotlinLanguageVersion);
    }
}
