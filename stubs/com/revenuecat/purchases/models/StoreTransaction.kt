// Stands in for RevenueCat StoreTransaction: the product bought.
package com.revenuecat.purchases.models

class StoreTransaction(val productId: String)
