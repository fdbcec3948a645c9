// Stand-in for the JSON library's object constructor; it is Gson's own ObjectConstructor.
package gson;

/** Builds a new object on each construct() call. */
public interface ObjectConstructor extends com.google.gson.internal.ObjectConstructor<Object> {
}
