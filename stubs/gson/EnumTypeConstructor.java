// Stand-in for the JSON library's EnumSet and EnumMap constructors.
package gson;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.EnumSet;

/** Builds an empty EnumSet (variant 0) or EnumMap (variant 1) for the enum that type names. */
public final class EnumTypeConstructor implements ObjectConstructor<Object> {

    public final Type type;
    public final int variant;

    public EnumTypeConstructor(Type type, int variant) {
        this.type = type;
        this.variant = variant;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object construct() {
        if (type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (element instanceof Class) {
                return variant == 0 ? EnumSet.noneOf((Class) element) : new EnumMap((Class) element);
            }
        }
        throw new JsonIOException("Invalid " + (variant == 0 ? "EnumSet" : "EnumMap") + " type: " + type);
    }
}
