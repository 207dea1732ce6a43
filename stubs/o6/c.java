// Stand-in for kotlin's AbstractList base (o6.c): c() is its size, get(index) an element.
package o6;

public abstract class c<E> {
    public abstract int c();

    public abstract E get(int index);
}
