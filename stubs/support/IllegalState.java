// Stand-in for the Kotlin runtime's error for a when without a matching branch: hands on to kotlin-stdlib's.
package support;

import kotlin.NoWhenBranchMatchedException;

public final class IllegalState extends NoWhenBranchMatchedException {
}
