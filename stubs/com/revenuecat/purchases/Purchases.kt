// Stands in for RevenueCat Purchases (billing is not rebuilt): unpaid, with no entitlement, no offering and no purchase that succeeds, unless a test's own call sets them.
package com.revenuecat.purchases

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreTransaction
import java.util.UUID

class Purchases private constructor() {
    val appUserID: String
        get() = userId

    fun getCustomerInfo(fetchPolicy: CacheFetchPolicy, callback: ReceiveCustomerInfoCallback) {
        val info = CustomerInfo(entitlements.toSet())
        post { callback.onReceived(info) }
    }

    fun restorePurchases(callback: ReceiveCustomerInfoCallback) {
        getCustomerInfo(CacheFetchPolicy.FETCH_CURRENT, callback)
    }

    fun getOfferings(callback: ReceiveOfferingsCallback) {
        val offerings = Offerings(offering)
        post { callback.onReceived(offerings) }
    }

    /** Succeeds only when a test set what a purchase grants; otherwise the store refuses it. */
    fun purchasePackage(activity: Activity, packageToPurchase: Package, callback: PurchaseCallback) {
        val grant = purchaseGrant
        if (grant == null) {
            post { callback.onError(PurchasesError(PurchasesErrorCode.StoreProblemError, "No store is available"), false) }
            return
        }
        entitlements.add(grant)
        val info = CustomerInfo(entitlements.toSet())
        post { callback.onCompleted(StoreTransaction(packageToPurchase.product.id), info) }
    }

    private fun post(delivery: () -> Unit) {
        Handler(Looper.getMainLooper()).post(delivery)
    }

    companion object {
        @JvmStatic
        val sharedInstance = Purchases()

        private var userId = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
        private val entitlements = LinkedHashSet<String>()
        private var offering: Offering? = null
        private var purchaseGrant: String? = null

        /** For tests: the app user id the store knows. */
        @JvmStatic
        fun setUserForTest(appUserID: String) {
            userId = appUserID
        }

        /** For tests: the active entitlements, none by default. */
        @JvmStatic
        fun setEntitlementsForTest(vararg ids: String) {
            entitlements.clear()
            entitlements.addAll(ids)
        }

        /** For tests: the current offering, none by default. */
        @JvmStatic
        fun setOfferingForTest(current: Offering?) {
            offering = current
        }

        /** For tests: the entitlement a purchase grants; null (the default) makes every purchase fail. */
        @JvmStatic
        fun setPurchaseGrantForTest(entitlement: String?) {
            purchaseGrant = entitlement
        }
    }
}
