package androidx.media3.common;

import com.zenritor.R;
import com.zenritor.tv.TvPurchaseActivity;

import app.tv2.AccountInfo;
import app.tv2.ResultCallback;

/**
 * An app callback under a library package name. Kind 2: the account the Google sign-in linked.
 * An active account goes on to activate this TV; otherwise the purchases of the account are
 * checked. Answers to an older request are dropped.
 */
public final class i_2 implements ResultCallback {
    public final TvPurchaseActivity activity;
    public final int requestId;
    public final int kind;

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
        AccountInfo account = (AccountInfo) response;
        activity.linkedUserId = account.accountId;
        activity.hasLinkedAccount = true;
        if (account.active) {
            activity.pendingActivation = true;
            activity.activateDevice(requestId);
            return;
        }
        activity.busy = false;
        activity.statusText.setText(R.string.tv_purchase_choose);
        activity.updateViews();
        activity.checkPurchases(false);
    }
}
