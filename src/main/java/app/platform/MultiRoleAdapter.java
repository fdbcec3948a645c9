package app.platform;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import keyboard.OnKeyEventHandledCallback;
import shared.SharedChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import reflection.ReflectionHelper;

/**
 * Shared implementation whose behaviour is selected by kind: 8 and 9 construct objects, 14 and 18
 * hand a key event's reply on.
 */
public final class MultiRoleAdapter implements ObjectConstructor<Object>, SharedChannel.Reply {

    public final int kind;
    public final Object first;

    public MultiRoleAdapter(int kind, Object first) {
        this.kind = kind;
        this.first = first;
    }

    /**
     * Kind 8 builds through the no-arg constructor in first; kind 9 allocates the class in first
     * without calling any constructor.
     */
    @Override
    public Object construct() {
        if (kind == 8) {
            Constructor<?> constructor = (Constructor<?>) first;
            try {
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor)
                    + "' with no args", e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
        try {
            return UnsafeAllocator.INSTANCE.newInstance((Class<?>) first);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create instance of " + first + ". Registering an InstanceCreator"
                + " or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
        }
    }

    /**
     * Kind 18 reads the framework's reply ({"handled": true or false}, null when nobody answered,
     * which counts as false) and hands the boolean on; kind 14 gives it to the key event's callback.
     */
    @Override
    public void reply(Object reply) {
        switch (this.kind) {
            case 14:
                ((OnKeyEventHandledCallback) this.first).onKeyEventHandled((Boolean) reply);
                break;
            default:
                ((MultiRoleAdapter) this.first).reply(reply != null && Boolean.TRUE.equals(((Map<?, ?>) reply).get("handled")));
        }
    }
}
