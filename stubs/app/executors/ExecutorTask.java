// Stand-in for androidx.credentials' pre-U delivery task: kind 1 hands the failure to the holder's callback.
package app.executors;

import app.state.PurchaseState;
import app.tv.ResultListener;

public final class ExecutorTask implements Runnable {
    private final ExecutorHolder holder;
    private final PurchaseState state;
    private final int kind;

    public ExecutorTask(ExecutorHolder holder, PurchaseState state, int kind) {
        this.holder = holder;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((ResultListener) holder.callbacks()).onStateChanged(state);
    }
}
