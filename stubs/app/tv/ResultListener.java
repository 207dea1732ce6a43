// Stand-in for androidx.credentials' CredentialManagerCallback: a failed request, a received credential, and the provider lookup.
package app.tv;

import androidx.credentials.CredentialProvider;
import app.state.PurchaseState;

public interface ResultListener {
    void onStateChanged(PurchaseState state);

    void onSignInResult(SelectionRequest result);

    CredentialProvider findCredentialProvider();
}
