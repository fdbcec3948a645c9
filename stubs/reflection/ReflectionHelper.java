// Stand-in for the JSON library's reflection helper; Gson's own helper does the work.
package reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InaccessibleObjectException;

public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /** Describes a constructor as "declaring.Class#Simple(ParamTypes)". */
    public static String constructorToString(Constructor<?> constructor) {
        return com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor);
    }

    /** A pointer to the troubleshooting guide when e comes from a module that is not opened. */
    public static String getInaccessibleTroubleshootingSuffix(Exception e) {
        // Uses instanceof, unlike Gson, which matches the exception's class name so it also runs
        // on Java before 9.
        return e instanceof InaccessibleObjectException
            ? "\nSee https://github.com/google/gson/blob/main/Troubleshooting.md#reflection-inaccessible" : "";
    }
}
