// Stand-in for the dependency injector's provider; it is a javax.inject Provider.
package inject;

public interface Provider extends javax.inject.Provider<Object> {
}
