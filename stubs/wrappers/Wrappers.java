// Stand-in for the services library's wrappers: the package-manager wrapper of a context.
package wrappers;

import android.content.Context;

public final class Wrappers {

    public final Context context;

    private Wrappers(Context context) {
        this.context = context;
    }

    public static Wrappers packageManager(Context context) {
        return new Wrappers(context);
    }
}
