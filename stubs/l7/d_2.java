// Stands in for kotlinx.coroutines-android HandlerContext (scrambled name): a main-thread Delay; q is its immediate form.
package l7;

public abstract class d_2 implements app.eventloop.d0_2 {
    public d_2 q;
}
