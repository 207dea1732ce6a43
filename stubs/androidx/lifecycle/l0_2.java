// Stand-in for androidx.lifecycle's saved-state view-model factory (l0_2): p is the lifecycle, q the saved-state registry.
package androidx.lifecycle;

public abstract class l0_2 implements q0_2 {
    public Lifecycle p;
    public Object q;
}
