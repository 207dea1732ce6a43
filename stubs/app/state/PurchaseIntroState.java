// Stand-in for androidx.credentials' NoCredentialException: the provider holds no credential for the request.
package app.state;

public class PurchaseIntroState extends PurchaseState {
    public PurchaseIntroState(String message) {
        super(message);
    }
}
