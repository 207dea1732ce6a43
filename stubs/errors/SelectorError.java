// Stand-in for androidx.credentials' GetCredentialUnknownException with its code: the selector UI could not be launched.
package errors;

import app.state.PurchaseState;

public final class SelectorError extends PurchaseState {
    public final int code;

    public SelectorError(int code, String message) {
        super(message);
        this.code = code;
    }
}
