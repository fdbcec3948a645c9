// Stand-in for the lifecycle library's view model factory.
package binding;

public final class Binding {
}
