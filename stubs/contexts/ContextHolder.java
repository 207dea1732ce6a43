// Stand-in for Firebase Sessions' injected application context.
package contexts;

public final class ContextHolder {
    public final Object context;

    public ContextHolder(Object context) {
        this.context = context;
    }
}
