package app.platform;

import android.content.Context;

import factory.InstanceFactory;

import javax.inject.Provider;

import support.MultiRoleObject;

/** Provides a new backend context factory over the context in first on each get(). */
public final class MultiRoleProvider implements Provider<Object> {

    public final InstanceFactory first;

    public MultiRoleProvider(InstanceFactory first) {
        this.first = first;
    }

    @Override
    public Object get() {
        return new BackendContextFactory((Context) first.instance, new MultiRoleObject(25), new MultiRoleObject(24));
    }
}
