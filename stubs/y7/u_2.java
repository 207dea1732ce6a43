// Stand-in for a kotlin buffer holder (y7.u_2): e holds the elements, c how many are in use.
package y7;

public final class u_2 {
    public final Object[] e;
    public int c;

    public u_2(Object[] e, int c) {
        this.e = e;
        this.c = c;
    }
}
