package app.tv2;

/**
 * A pairing status reply. status: 1 pending, 2 authorized, 3 denied, 4 expired; label and hint are
 * the native and learning languages that come with an authorization.
 */
public final class PairingResponse {
    public final int status;
    public final String pairingToken;
    public final String label;
    public final String hint;

    public PairingResponse(int status, String pairingToken, String label, String hint) {
        this.status = status;
        this.pairingToken = pairingToken;
        this.label = label;
        this.hint = hint;
    }
}
