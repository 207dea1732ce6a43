// Stand-in for androidx.credentials' play-services sign-in controller: callback() is where its results go.
package selector;

import results.ResultCallback;

public class SelectorLauncher {
    private final ResultCallback callback;

    public SelectorLauncher(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback callback() {
        return callback;
    }
}
