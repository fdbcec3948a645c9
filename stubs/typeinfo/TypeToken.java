// Stand-in for the type token of the JSON library; Gson's own TypeToken works out the raw type.
package typeinfo;

import java.lang.reflect.Type;

/** A type with its raw class. */
public final class TypeToken<T> {

    public final Type type;
    public final Class<?> rawType;

    public TypeToken(Type type) {
        this.type = type;
        this.rawType = com.google.gson.reflect.TypeToken.get(type).getRawType();
    }
}
