// Stand-in for the media library's loader of an optional extension class.
package loader;

import extractor.Extractor;

import java.lang.reflect.Constructor;

public class ExtensionLoader {

    public final String className;
    public final Class<?>[] parameterTypes;

    public ExtensionLoader(String className, Class<?>... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    /** The extension extractor's constructor taking parameterTypes; ClassNotFoundException when it isn't there. */
    public Constructor<?> getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).asSubclass(Extractor.class).getConstructor(parameterTypes);
    }
}
