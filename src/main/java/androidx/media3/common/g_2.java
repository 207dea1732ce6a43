package androidx.media3.common;

import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;

import com.zenritor.R;
import com.zenritor.tv.TvPurchaseActivity;

import app.tv2.PurchaseResultCallback;
import app.tv2.ResultCallback;

/**
 * The app's merged callback (not media3 code). It takes the purchase-account reply made before a
 * plan is bought, so the server knows the account the store credits, and then starts the store's
 * purchase of that plan; PurchaseResultCallback takes the outcome.
 */
public final class g_2 implements ResultCallback {
    public final TvPurchaseActivity activity;
    public final int requestId;
    public final Package selectedPackage;

    public g_2(TvPurchaseActivity activity, int requestId, Package selectedPackage) {
        this.activity = activity;
        this.requestId = requestId;
        this.selectedPackage = selectedPackage;
    }

    @Override
    public void handleResult(String error, Object response) {
        TvPurchaseActivity activity = this.activity;
        if (!activity.isActive() || activity.requestId != requestId) {
            return;
        }
        if (error != null) {
            activity.showError(R.string.tv_purchase_error);
            return;
        }
        Purchases.getSharedInstance().purchasePackage(activity, selectedPackage, new PurchaseResultCallback(activity));
    }
}
