// Stand-in for androidx.lifecycle's ViewModel (n0_2): b() is called when the store drops it.
package androidx.lifecycle;

public abstract class n0_2 {
    public void b() {
    }
}
