// Stands in for RevenueCat PurchasesErrorCode: the codes the app and the stand-ins use.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    StoreProblemError,
    ProductAlreadyPurchasedError,
    PaymentPendingError,
}
