// Stand-in for the transport runtime's backend registry.
package backends;

import android.content.Context;

import app.platform.BackendContextFactory;

/** The registry of transport backends for a context. */
public final class BackendRegistry {

    public final Context context;
    public final BackendContextFactory contextFactory;

    /**
     * Offers no backend lookup, unlike the transport runtime's registry.
     */
    public BackendRegistry(Context context, BackendContextFactory contextFactory) {
        this.context = context;
        this.contextFactory = contextFactory;
    }
}
