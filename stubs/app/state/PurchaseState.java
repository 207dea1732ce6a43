// Stand-in for androidx.credentials' GetCredentialException: why a credential request failed.
package app.state;

public class PurchaseState extends Exception {
    public PurchaseState(String message) {
        super(message);
    }
}
