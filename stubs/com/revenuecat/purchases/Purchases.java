// Stands in for RevenueCat Purchases (billing is not rebuilt): unpaid, with no entitlement, no offering and no purchase that succeeds, unless a test's own call sets them.
package com.revenuecat.purchases;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class Purchases {
    public static final Purchases sharedInstance = new Purchases();
    private static String userId = "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");
    private static final Set<String> entitlements = new LinkedHashSet<>();
    private static Offering offering;
    private static String purchaseGrant;
    private static final Set<String> knownUsers = new LinkedHashSet<>();

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    public String getAppUserID() {
        return userId;
    }

    /** Identifies the customer as appUserID from now on; created tells whether the store had not met it before. */
    public void logIn(String appUserID, LogInCallback callback) {
        userId = appUserID;
        boolean created = knownUsers.add(appUserID);
        CustomerInfo info = new CustomerInfo(new LinkedHashSet<>(entitlements));
        post(() -> callback.onReceived(info, created));
    }

    public void getCustomerInfo(CacheFetchPolicy fetchPolicy, ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = new CustomerInfo(new LinkedHashSet<>(entitlements));
        post(() -> callback.onReceived(info));
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        getCustomerInfo(CacheFetchPolicy.FETCH_CURRENT, callback);
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        Offerings offerings = new Offerings(offering);
        post(() -> callback.onReceived(offerings));
    }

    /** Succeeds only when a test set what a purchase grants; otherwise the store refuses it. */
    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        String grant = purchaseGrant;
        if (grant == null) {
            post(() -> callback.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError, "No store is available"), false));
            return;
        }
        entitlements.add(grant);
        CustomerInfo info = new CustomerInfo(new LinkedHashSet<>(entitlements));
        post(() -> callback.onCompleted(new StoreTransaction(packageToPurchase.getProduct().getId()), info));
    }

    private static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    /** For tests: the app user id the store knows. */
    public static void setUserForTest(String appUserID) {
        userId = appUserID;
    }

    /** For tests: the active entitlements, none by default. */
    public static void setEntitlementsForTest(String... ids) {
        entitlements.clear();
        entitlements.addAll(Arrays.asList(ids));
    }

    /** For tests: the current offering, none by default. */
    public static void setOfferingForTest(Offering current) {
        offering = current;
    }

    /** For tests: the entitlement a purchase grants; null (the default) makes every purchase fail. */
    public static void setPurchaseGrantForTest(String entitlement) {
        purchaseGrant = entitlement;
    }
}
