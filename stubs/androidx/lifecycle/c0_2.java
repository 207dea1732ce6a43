// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (c0_2): m started and n resumed counts, o pause and p stop sent, r its registry.
package androidx.lifecycle;

public final class c0_2 {
    public int m;
    public int n;
    public boolean o = true;
    public boolean p = true;
    public final LifecycleRegistry r = new LifecycleRegistry();
}
