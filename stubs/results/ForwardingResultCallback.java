// Stand-in for androidx.credentials' controller callback: onError hands the failure to the app's callback on its executor.
package results;

import java.util.concurrent.Executor;

import app.state.PurchaseState;
import app.tv.ResultListener;

public final class ForwardingResultCallback implements ResultCallback {
    private final Executor executor;
    private final ResultListener listener;

    public ForwardingResultCallback(Executor executor, ResultListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void onError(PurchaseState error) {
        executor.execute(() -> listener.onStateChanged(error));
    }
}
