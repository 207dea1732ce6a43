// Stand-in for a library result callback that takes a delivered value (or an ErrorResult).
package callback;

public interface CallbackSink extends Callback {
    void deliver(Object value);
}
