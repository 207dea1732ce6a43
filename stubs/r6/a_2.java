// Stands in for kotlin.coroutines AbstractCoroutineContextElement (scrambled name): an element under its key.
package r6;

public abstract class a_2 implements h {
    public final i_2 m;

    public a_2(i_2 key) {
        this.m = key;
    }
}
