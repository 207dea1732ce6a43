// Stand-in for androidx.credentials' GetCredentialProviderConfigurationException: no provider can serve the request.
package app.state;

public class FailureEntry extends PurchaseState {
    public FailureEntry(String message) {
        super(message);
    }
}
