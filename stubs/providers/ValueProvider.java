// Stand-in for the dependency injector's value provider; it is a javax.inject Provider.
package providers;

public interface ValueProvider extends javax.inject.Provider<Object> {
}
