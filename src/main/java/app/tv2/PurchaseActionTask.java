/*
 * Runnable whose mode picks one purchase screen action. Mode 0 starts sign-in, 1 restores
 * purchases, 2 continues from the current state, 3 resets the linked account, 4 closes the
 * activity, and any other value opens the store listing. Restore, continue and reset do nothing
 * while the activity is busy; sign-in, close and opening the store run regardless.
 */
package app.tv2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvPurchaseActivity;

public final class PurchaseActionTask implements Runnable {
    public final int mode;
    public final TvPurchaseActivity activity;

    private void continueFlow() {
        TvPurchaseActivity tvPurchaseActivity = this.activity;
        if (!tvPurchaseActivity.busy) {
            // The branches are checked in order. An empty token starts sign-in, a pending
            // activation resumes at attempt 0, a linked account checks purchases without the
            // restore flag, and anything else starts sign-in again.
            if (tvPurchaseActivity.pendingIdToken.isEmpty()) {
                tvPurchaseActivity.startSignIn();
            } else if (tvPurchaseActivity.pendingActivation) {
                tvPurchaseActivity.activateDevice(0);
            } else if (tvPurchaseActivity.hasLinkedAccount) {
                tvPurchaseActivity.checkPurchases(false);
            } else {
                tvPurchaseActivity.startSignIn();
            }
        }
    }

    private void restorePurchases() {
        int i = TvPurchaseActivity.INITIAL_STATE;
        TvPurchaseActivity tvPurchaseActivity = this.activity;
        if (!tvPurchaseActivity.busy) {
            tvPurchaseActivity.analytics.logEvent("tv_purchase_restore_started", Analytics.params("source", "tv"));
            // The true argument marks this check as a restore, unlike the false passed when the
            // flow only continues.
            tvPurchaseActivity.checkPurchases(true);
        }
    }

    private void resetAccount() {
        TvPurchaseActivity tvPurchaseActivity = this.activity;
        // A reset is refused while busy, while an activation is pending, or after an activation
        // has failed.
        if (!tvPurchaseActivity.busy && !tvPurchaseActivity.pendingActivation && !tvPurchaseActivity.activationFailed) {
            // Raising requestId makes work tagged with the old id ignore itself, as
            // PurchaseRetryTask does by comparing ids.
            tvPurchaseActivity.requestId++;
            tvPurchaseActivity.pendingIdToken = "";
            tvPurchaseActivity.linkedUserId = "";
            tvPurchaseActivity.hasLinkedAccount = false;
            tvPurchaseActivity.actionContainer.removeAllViews();
            tvPurchaseActivity.errorText.setVisibility(View.GONE);
            tvPurchaseActivity.showError(R.string.tv_purchase_intro);
            tvPurchaseActivity.startSignIn();
        }
    }

    private void signIn() {
        int i = TvPurchaseActivity.INITIAL_STATE;
        this.activity.startSignIn();
    }

    private void openStore() {
        int i = TvPurchaseActivity.INITIAL_STATE;
        TvPurchaseActivity tvPurchaseActivity = this.activity;
        // startActivity throws when nothing can handle the market URI with that package set, for
        // example when the store app is absent; an error message is shown instead.
        try {
            tvPurchaseActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.zenritor")).setPackage("com.android.vending"));
        } catch (Exception e) {
            tvPurchaseActivity.showError(R.string.tv_purchase_store_unavailable);
        }
    }

    private void close() {
        this.activity.finish();
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                signIn();
                return;
            case 1:
                restorePurchases();
                return;
            case 2:
                continueFlow();
                return;
            case 3:
                resetAccount();
                return;
            case 4:
                close();
                return;
            default:
                openStore();
                return;
        }
    }

    public PurchaseActionTask(TvPurchaseActivity tvPurchaseActivity, int i) {
        this.mode = i;
        this.activity = tvPurchaseActivity;
    }
}
