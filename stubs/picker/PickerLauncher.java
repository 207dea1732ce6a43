// Stand-in for androidx.credentials' play-services Google-ID controller: callback() is where its results go.
package picker;

import results.ResultCallback;

public class PickerLauncher {
    private final ResultCallback callback;

    public PickerLauncher(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback callback() {
        return callback;
    }
}
