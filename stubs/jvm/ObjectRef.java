// Stand-in for the Kotlin runtime's captured-variable holder.
package jvm;

public final class ObjectRef {
}
