// Stand-in for the Kotlin runtime's class reference.
package jvm;

public final class ClassReference {

    public final Class<?> jClass;

    public ClassReference(Class<?> jClass) {
        this.jClass = jClass;
    }
}
