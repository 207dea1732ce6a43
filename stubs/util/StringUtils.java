// Stand-in for androidx.credentials' CredentialManager (util.StringUtils): getCredential asks the one provider the
// callback finds; with none on the device the callback gets a FailureEntry on its executor (DispatchLambda 4), as CredentialManager reports a missing provider.
package util;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import androidx.credentials.CredentialProvider;
import app.executors.ExecutorHolder;
import app.state.FailureEntry;
import app.tv.ResultListener;
import app.util.DispatchLambda;
import credentials.CredentialRequest;

public final class StringUtils {
    public final int kind;

    public StringUtils(int kind) {
        this.kind = kind;
    }

    public void getCredential(Context context, CredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, ResultListener callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            return;
        }
        CredentialProvider provider = callback.findCredentialProvider();
        if (provider == null) {
            ExecutorHolder holder = new ExecutorHolder(executor, callback);
            new DispatchLambda(holder, new FailureEntry("getCredentialAsync no provider dependencies found"), 4).invoke();
            return;
        }
        provider.onGetCredential(context, request, cancellationSignal, executor, callback);
    }
}
