// Stand-in for androidx.credentials' CredentialProvider: a provider says whether it can serve on this device and answers a request.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import app.tv.ResultListener;
import credentials.CredentialRequest;

public interface CredentialProvider {
    boolean isAvailableOnDevice();

    void onGetCredential(Context context, CredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, ResultListener callback);
}
