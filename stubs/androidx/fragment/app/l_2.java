// Stand-in for an androidx.fragment special-effects operation handler (l_2): a(operation) applies it.
package androidx.fragment.app;

public abstract class l_2 {
    public abstract void a(Object operation);
}
