// Stand-in for the dependency injector's factory of a fixed instance.
package factory;

public final class InstanceFactory {

    public final Object instance;

    public InstanceFactory(Object instance) {
        // A null instance is kept here, whereas Dagger's InstanceFactory.create rejects null.
        this.instance = instance;
    }
}
