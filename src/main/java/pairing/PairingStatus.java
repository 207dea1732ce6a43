package pairing;

/**
 * Sorts a pairing poll status (1 pending, 2 authorized, 3 denied, 4 expired) into what the poll
 * does next: 1 complete, 2 report the denial, 3 start a new pairing, 0 poll again.
 */
public final class PairingStatus {
    public static final int POLL = 0;
    public static final int AUTHORIZED = 1;
    public static final int DENIED = 2;
    public static final int EXPIRED = 3;

    private PairingStatus() {
    }

    public static int classify(int status) {
        switch (status) {
            case 2:
                return AUTHORIZED;
            case 3:
                return DENIED;
            case 4:
                return EXPIRED;
            default:
                return POLL;
        }
    }
}
