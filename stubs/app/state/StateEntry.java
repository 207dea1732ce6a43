// Stand-in for androidx.credentials' GetCredentialUnknownException: the request failed for another reason.
package app.state;

public class StateEntry extends PurchaseState {
    public StateEntry(String message) {
        super(message);
    }
}
