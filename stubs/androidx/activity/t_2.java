// Stand-in for androidx.activity's FullyDrawnReporter (t_2): b is its lock, c is set once the activity reports fully drawn.
package androidx.activity;

public final class t_2 {
    public final Object b = new Object();
    public boolean c;
}
