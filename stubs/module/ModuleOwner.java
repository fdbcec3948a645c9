// Stand-in for the lifecycle library's view model store owner.
package module;

public final class ModuleOwner {
}
