/*
 * Turns the result of a store purchase into state on the owning purchase activity. A completed
 * purchase that carries an active premium entitlement starts device activation. Other results show
 * an error or start a purchase restore. Each result is first logged as a tv_purchase_finished
 * event, and both callbacks do nothing once isActive reports false.
 */
package app.tv2;

import com.zenritor.R;
import com.zenritor.tv.TvPurchaseActivity;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreTransaction;

public final class PurchaseResultCallback implements PurchaseCallback {
    public final TvPurchaseActivity activity;

    public PurchaseResultCallback(TvPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
        int i = TvPurchaseActivity.INITIAL_STATE;
        TvPurchaseActivity activity = this.activity;
        if (activity.isActive()) {
            // Only an active entitlement keyed exactly "premium" counts. A completed transaction
            // without it is logged as pending and shows the pending message instead of activating.
            boolean active = customerInfo.getEntitlements().getActive().containsKey("premium");
            activity.pendingActivation = active;
            activity.activationFailed = !active;
            activity.analytics.logEvent("tv_purchase_finished", Analytics.params("event_result", active ? "success" : "pending"));
            if (activity.pendingActivation) {
                activity.activateDevice(0);
            } else {
                activity.showError(R.string.tv_purchase_pending);
            }
        }
    }

    @Override
    public final void onError(PurchasesError purchasesError, boolean z2) {
        int i = TvPurchaseActivity.INITIAL_STATE;
        TvPurchaseActivity activity = this.activity;
        if (activity.isActive()) {
            // The boolean flag picks "cancelled" over "failed" in the log, and the choose-again
            // message over the store-error message below.
            activity.analytics.logEvent("tv_purchase_finished", Analytics.params("event_result", z2 ? "cancelled" : "failed", "failure_reason", purchasesError.getCode().name()));
            if (purchasesError.getCode() == PurchasesErrorCode.PaymentPendingError) {
                activity.activationFailed = true;
                activity.showError(R.string.tv_purchase_pending);
            } else if (purchasesError.getCode() == PurchasesErrorCode.ProductAlreadyPurchasedError) {
                activity.busy = false;
                activity.analytics.logEvent("tv_purchase_restore_started", Analytics.params("source", "tv"));
                activity.checkPurchases(true);
            } else {
                activity.showError(z2 ? R.string.tv_purchase_choose : R.string.tv_purchase_store_error);
            }
        }
    }
}
