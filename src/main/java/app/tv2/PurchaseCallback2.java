/*
 * Drives the TV purchase screen's RevenueCat flow. A customer-info reply either starts device
 * activation for an active "premium" entitlement or, when nothing blocks a sale, asks for
 * offerings through a second instance in mode 1. The offerings reply then fills the activity's
 * action container with one button per subscription plan. Every reply and error first compares the
 * captured request id with the activity's current one, and does nothing when it changed or the
 * activity is inactive, so only the newest request touches the UI.
 */
package app.tv2;

import android.view.View;
import android.widget.LinearLayout;

import com.zenritor.R;
import com.zenritor.tv.TvPurchaseActivity;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.SubscriptionOption;

import java.util.Iterator;

public final class PurchaseCallback2 implements ReceiveCustomerInfoCallback, ReceiveOfferingsCallback
{
    /**
     * Selects the error text in onError; the offerings request made below uses 1.
     */
    public final int mode;
    public final TvPurchaseActivity activity;
    /**
     * Copy of activity.requestId taken when the request was made; a later mismatch means a newer
     * request has replaced this one.
     */
    public final int requestId;
    /**
     * Passed on to the offerings callback, where it swaps the choose prompt for the not-found
     * message once plans are listed.
     */
    public final boolean showNotFound;
    
    public PurchaseCallback2(final TvPurchaseActivity activity, final int requestId, final boolean showNotFound, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.showNotFound = showNotFound;
    }
    
    @Override
    public final void onError(final PurchasesError purchasesError) {
        final int mode = this.mode;
        final int requestId = this.requestId;
        final TvPurchaseActivity activity = this.activity;
        switch (mode) {
            // Every non-zero mode, including the offerings request, reports that no plans are
            // available.
            default: {
                final int default_STATE = TvPurchaseActivity.INITIAL_STATE;
                if (activity.isActive() && activity.requestId == requestId) {
                    activity.showError(R.string.tv_purchase_no_plans);
                }
                return;
            }
            case 0: {
                final int default_STATE2 = TvPurchaseActivity.INITIAL_STATE;
                if (activity.isActive() && requestId == activity.requestId) {
                    int n;
                    // A purchase already waiting for device linking gets the link-retry text
                    // instead of the generic purchase error.
                    if (activity.pendingActivation) {
                        n = R.string.tv_purchase_link_retry;
                    }
                    else {
                        n = R.string.tv_purchase_error;
                    }
                    activity.showError(n);
                }
            }
        }
    }
    
    @Override
    public void onReceived(final CustomerInfo customerInfo) {
        final int default_STATE = TvPurchaseActivity.INITIAL_STATE;
        final TvPurchaseActivity activity = this.activity;
        // Replies for an older request or an inactive screen are dropped without any UI change.
        if (!activity.isActive() || this.requestId != activity.requestId) {
            return;
        }
        // An active premium entitlement skips the store: the flags record that linking is pending
        // and has not failed, then activateDevice(0) starts it.
        if (customerInfo.getEntitlements().getActive().containsKey("premium")) {
            activity.pendingActivation = true;
            activity.activationFailed = false;
            activity.activateDevice(0);
            return;
        }
        // Without the entitlement the checks run in this order: a pending link wins over an
        // earlier failed activation, which wins over an unavailable store. Offerings are fetched
        // only when none of them applies.
        if (activity.pendingActivation) {
            activity.showError(R.string.tv_purchase_link_retry);
            return;
        }
        if (activity.activationFailed) {
            activity.showError(R.string.tv_purchase_pending);
            return;
        }
        if (!activity.storeAvailable) {
            activity.showError(R.string.tv_purchase_store_unavailable);
            return;
        }
        // activity.requestId equals this.requestId here because of the guard above, so the new
        // callback belongs to the same request.
        Purchases.getSharedInstance().getOfferings(new PurchaseCallback2(activity, activity.requestId, this.showNotFound, 1));
    }
    
    @Override
    public void onReceived(final Offerings offerings) {
        final int default_STATE = TvPurchaseActivity.INITIAL_STATE;
        final TvPurchaseActivity activity = this.activity;
        if (!activity.isActive() || activity.requestId != requestId) {
            return;
        }
        // Old buttons are removed first, so a repeated reply never stacks duplicate plans.
        activity.actionContainer.removeAllViews();
        final Offering current = offerings.getCurrent();
        // With no current offering the loop is skipped and the container stays empty, which leads
        // to the no-plans message below.
        if (current != null) {
            final Iterator<com.revenuecat.purchases.Package> iterator = current.getAvailablePackages().iterator();
            while (iterator.hasNext()) {
                final com.revenuecat.purchases.Package package1 = iterator.next();
                final String name = package1.getProduct().getType().name();
                final String id = package1.getProduct().getId();
                final SubscriptionOption defaultOption = package1.getProduct().getDefaultOption();
                boolean b = false;
                if (defaultOption != null) {
                    b = true;
                }
                // Only subscription products that have a default option and a non-blank id become
                // buttons; all other packages are skipped.
                if (!"SUBS".equals(name) || !b || id == null || id.trim().isEmpty()) {
                    continue;
                }
                final LinearLayout actionContainer = activity.actionContainer;
                final int generateViewId = View.generateViewId();
                String iso8601;
                // A missing period becomes the empty string, which matches no case below and so
                // falls back to the product title.
                if (package1.getProduct().getPeriod() == null) {
                    iso8601 = "";
                }
                else {
                    iso8601 = package1.getProduct().getPeriod().getIso8601();
                }
                // The case labels are the hash codes of the period strings, and each case confirms
                // with equals, so a different string with the same hash still ends at -1. For
                // example, P12M hits its hash case, passes equals and yields 7.
                final int hashCode = iso8601.hashCode();
                int n = -1;
                switch (hashCode) {
                    case 78488: {
                        if (iso8601.equals("P1Y")) {
                            n = 2;
                            break;
                        }
                        break;
                    }
                    case 78486: {
                        if (iso8601.equals("P1W")) {
                            n = 1;
                            break;
                        }
                        break;
                    }
                    case 78476: {
                        if (iso8601.equals("P1M")) {
                            n = 0;
                            break;
                        }
                        break;
                    }
                    case 78507: {
                        if (iso8601.equals("P2M")) {
                            n = 3;
                            break;
                        }
                        break;
                    }
                    case 78538: {
                        if (iso8601.equals("P3M")) {
                            n = 4;
                            break;
                        }
                        break;
                    }
                    case 78631: {
                        if (iso8601.equals("P6M")) {
                            n = 5;
                            break;
                        }
                        break;
                    }
                    case 78653: {
                        if (iso8601.equals("P7D")) {
                            n = 6;
                            break;
                        }
                        break;
                    }
                    case 2431996: {
                        if (iso8601.equals("P12M")) {
                            n = 7;
                            break;
                        }
                        break;
                    }
                    default: {
                        n = -1;
                        break;
                    }
                }
                String s = null;
                // Equivalent periods share one label: P1Y and P12M both read as annual, and P1W
                // and P7D as weekly. -1 keeps the store's own product title.
                switch (n) {
                    default: {
                        s = package1.getProduct().getTitle();
                        break;
                    }
                    case 7:
                    case 2: {
                        s = activity.getString(R.string.tv_purchase_annual);
                        break;
                    }
                    case 6:
                    case 1: {
                        s = activity.getString(R.string.tv_purchase_weekly);
                        break;
                    }
                    case 5: {
                        s = activity.getString(R.string.tv_purchase_six_months);
                        break;
                    }
                    case 4: {
                        s = activity.getString(R.string.tv_purchase_three_months);
                        break;
                    }
                    case 3: {
                        s = activity.getString(R.string.tv_purchase_two_months);
                        break;
                    }
                    case 0: {
                        s = activity.getString(R.string.tv_purchase_monthly);
                        break;
                    }
                }
                // Each plan becomes a button with a fresh view id, labelled with the period text
                // and the formatted price, whose click runs a UiTask built from this callback and
                // the package.
                activity.createButton(actionContainer, generateViewId, activity.getString(R.string.tv_purchase_plan, new Object[] { s, package1.getProduct().getPrice().getFormatted() }), new UiTask(this, package1, 3));
            }
        }
        int n2;
        // The message follows the container's child count: empty gives no-plans, otherwise
        // showNotFound chooses between not-found and the choose prompt.
        if (activity.actionContainer.getChildCount() == 0) {
            n2 = R.string.tv_purchase_no_plans;
        }
        else if (this.showNotFound) {
            n2 = R.string.tv_purchase_not_found;
        }
        else {
            n2 = R.string.tv_purchase_choose;
        }
        activity.showError(n2);
        // Focus moves to the first plan so that a remote can select it at once.
        if (activity.actionContainer.getChildCount() > 0) {
            activity.actionContainer.getChildAt(0).requestFocus();
        }
    }
}
