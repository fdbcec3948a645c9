// Stand-in for the JSON library's reflection filter helper.
package gson;

import com.google.gson.ReflectionAccessFilter;

import java.util.List;

public final class FilterHelper {

    private FilterHelper() {
    }

    /** Checks that every entry is a reflection access filter; throws ClassCastException if not. */
    public static void check(List<?> filters) {
        for (Object filter : filters) {
            ReflectionAccessFilter.class.cast(filter);
        }
    }
}
