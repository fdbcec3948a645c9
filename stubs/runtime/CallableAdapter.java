// Stand-in for the Kotlin runtime's function reference base: keeps the bound receiver.
package runtime;

public abstract class CallableAdapter {

    protected final Object receiver;

    public CallableAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags, int kotlinLanguageVersion) {
        // Keeps only the receiver, unlike Kotlin's function references, which also keep arity,
        // owner, name, signature and flags.
        this.receiver = receiver;
    }
}
