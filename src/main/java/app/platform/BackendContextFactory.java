package app.platform;

import android.content.Context;

import support.MultiRoleObject;

/** Makes the creation context of a transport backend: the application context and both clocks. */
public final class BackendContextFactory {

    public final Context context;
    public final MultiRoleObject wallClock;
    public final MultiRoleObject monotonicClock;

    public BackendContextFactory(Context context, MultiRoleObject wallClock, MultiRoleObject monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
