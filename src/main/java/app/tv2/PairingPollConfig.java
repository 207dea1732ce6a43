/*
 * Holds a pairing token, a display label and hint, and the timeout and poll interval used for
 * pairing polls. Both durations are raised to minimum values when the object is built.
 */
package app.tv2;

/** Pairing polling configuration used by the TV player callback. */
public final class PairingPollConfig {
    public final String pairingToken;
    public final String label;
    public final String hint;
    public final long timeoutSeconds;
    public final long pollIntervalSeconds;

    public PairingPollConfig(
            String pairingToken,
            long timeoutSeconds,
            long pollIntervalSeconds,
            String label,
            String hint
    ) {
        this.pairingToken = pairingToken;
        this.label = label;
        this.hint = hint;
        // Floors are 60 s for the timeout and 2 s for the interval. For example, 30 becomes 60 and
        // an interval of 1 becomes 2, while a timeout of 300 is kept as is.
        this.timeoutSeconds = Math.max(60, timeoutSeconds);
        this.pollIntervalSeconds = Math.max(2, pollIntervalSeconds);
    }
}
