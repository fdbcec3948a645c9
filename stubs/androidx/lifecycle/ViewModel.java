// Stand-in for the lifecycle library's view model.
package androidx.lifecycle;

/**
 * No onCleared, unlike the lifecycle library's ViewModel.
 */
public abstract class ViewModel {
}
