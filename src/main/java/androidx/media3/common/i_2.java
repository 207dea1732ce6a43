package androidx.media3.common;

import android.view.View;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;

import com.zenritor.R;
import com.zenritor.tv.TvPurchaseActivity;

import app.tv2.AccountInfo;
import app.tv2.ResultCallback;

/**
 * An app callback under a library package name. Kind 2: the account the Google sign-in linked.
 * The store is logged in as that account (the purchase gates compare its app user id with
 * linkedUserId); then an active account goes on to activate this TV, otherwise the purchases of
 * the account are checked. Answers to an older request are dropped.
 */
public final class i_2 implements ResultCallback, LogInCallback {
    public final TvPurchaseActivity activity;
    public final int requestId;
    public final int kind;
    public AccountInfo account;

    public i_2(TvPurchaseActivity activity, int requestId, int kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public void handleResult(String error, Object response) {
        if (!activity.isActive() || requestId != activity.requestId) return;
        if (error != null || !(response instanceof AccountInfo)) {
            activity.showError(R.string.tv_purchase_sign_in_error);
            return;
        }
        account = (AccountInfo) response;
        Purchases.getSharedInstance().logIn(account.accountId, this);
    }

    @Override
    public void onReceived(CustomerInfo customerInfo, boolean created) {
        if (!activity.isActive() || requestId != activity.requestId) return;
        activity.linkedUserId = account.accountId;
        activity.hasLinkedAccount = true;
        // The account's label shows under the title until the account is changed.
        activity.errorText.setText(account.accountLabel);
        activity.errorText.setVisibility(account.accountLabel.isEmpty() ? View.GONE : View.VISIBLE);
        if (account.active) {
            activity.pendingActivation = true;
            activity.activateDevice(0);
            return;
        }
        activity.busy = false;
        activity.statusText.setText(R.string.tv_purchase_choose);
        activity.updateViews();
        activity.checkPurchases(false);
    }

    @Override
    public void onError(PurchasesError error) {
        if (activity.isActive() && requestId == activity.requestId) {
            activity.showError(R.string.tv_purchase_error);
        }
    }
}
