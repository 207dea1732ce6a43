// Stand-in for androidx.recyclerview's child-helper callback (b0_2): a is the RecyclerView whose children it manages.
package androidx.recyclerview.widget;

public final class b0_2 {
    public final RecyclerView a;

    public b0_2(RecyclerView a) {
        this.a = a;
    }
}
