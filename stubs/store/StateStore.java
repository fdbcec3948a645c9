// Stand-in for the lifecycle library's view model store.
package store;

public final class StateStore {
}
