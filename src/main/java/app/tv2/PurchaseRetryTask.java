/*
 * Delayed retry that calls activateDevice with the next attempt number, but only while the
 * activity is active and its requestId still matches the one captured. A reset or a new request
 * therefore cancels pending retries. For example, attempt 2 leads to activateDevice(3).
 */
package app.tv2;

import com.zenritor.tv.TvPurchaseActivity;

public final class PurchaseRetryTask implements Runnable {
    public final TvPurchaseActivity activity;
    public final int requestId;
    public final int attempt;

    public PurchaseRetryTask(TvPurchaseActivity tvPurchaseActivity, int requestId, int attempt) {
        this.activity = tvPurchaseActivity;
        this.requestId = requestId;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        int i = TvPurchaseActivity.INITIAL_STATE;
        TvPurchaseActivity tvPurchaseActivity = this.activity;
        if (tvPurchaseActivity.isActive() && tvPurchaseActivity.requestId == this.requestId) {
            tvPurchaseActivity.activateDevice(this.attempt + 1);
        }
    }
}
