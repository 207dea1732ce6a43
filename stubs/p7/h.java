// Stands in for kotlinx.coroutines' list-closing marker (scrambled name): m is the permission it closes.
package p7;

public final class h {
    public final int m;

    public h(int m) {
        this.m = m;
    }
}
