// Stands in for kotlinx.coroutines ScopeCoroutine (scrambled name): a coroutine that resumes p when it completes.
package p7;

public class q_2 extends app.eventloop.a_2 {
    public final r6.d_2 p;

    public q_2(r6.d_2 continuation, r6.j_2 context) {
        super(context, true);
        this.p = continuation;
    }

    @Override
    public void i(Object state) {
        a_2.h(app.eventloop.y_2.k(state), l3.cc.b(this.p));
    }
}
