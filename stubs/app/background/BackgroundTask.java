// Stand-in for androidx.credentials' framework (U+) delivery task: kind 1 hands the failure to the host's callback.
package app.background;

import app.state.PurchaseState;
import app.tv.ResultListener;

public final class BackgroundTask implements Runnable {
    private final BackgroundHost host;
    private final PurchaseState state;
    private final int kind;

    public BackgroundTask(BackgroundHost host, PurchaseState state, int kind) {
        this.host = host;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((ResultListener) host.callbacks()).onStateChanged(state);
    }
}
