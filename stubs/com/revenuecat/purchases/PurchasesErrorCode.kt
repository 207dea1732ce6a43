// Stands in for RevenueCat PurchasesErrorCode: the codes the app and the stand-ins use.
package com.revenuecat.purchases

enum class PurchasesErrorCode {
    StoreProblemError,
    ProductAlreadyPurchasedError,
    PaymentPendingError,
}
