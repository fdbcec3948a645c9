// Stand-in for the JSON library's constructors that can only fail.
package shared;

import com.google.gson.JsonIOException;

import com.google.gson.internal.ObjectConstructor;

/**
 * Kind 3: a no-arg constructor that can't be made accessible; kind 4: a type that can't be
 * instantiated. Either way construct() fails with the message.
 */
public final class MessageHolder implements ObjectConstructor<Object> {

    public final String message;
    public final int kind;

    public MessageHolder(String message, int kind) {
        this.message = message;
        this.kind = kind;
    }

    @Override
    public Object construct() {
        throw new JsonIOException(message);
    }
}
