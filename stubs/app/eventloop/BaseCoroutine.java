// Stands in for kotlinx.coroutines AbstractCoroutine under the name the BlockingCoroutine piece uses: a_2, whose i is afterCompletion.
package app.eventloop;

public abstract class BaseCoroutine extends a_2 {
    public BaseCoroutine(runtime.CoroutineContext context, boolean active) {
        super(context, active);
    }

    @Override
    protected void i(Object state) {
        afterCompletion(state);
    }

    public void afterCompletion(Object state) {
    }
}
