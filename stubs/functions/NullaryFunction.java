// Stand-in for the Kotlin runtime's function type of no arguments: hands on to kotlin-stdlib's Function0.
package functions;

import kotlin.jvm.functions.Function0;

public interface NullaryFunction extends Function0<Object> {
}
