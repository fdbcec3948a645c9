// Stand-in for the Kotlin runtime's function type of one argument: hands on to kotlin-stdlib's Function1.
package functions;

import kotlin.jvm.functions.Function1;

public interface UnaryFunction extends Function1<Object, Object> {
}
