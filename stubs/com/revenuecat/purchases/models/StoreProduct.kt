// Stands in for RevenueCat StoreProduct.
package com.revenuecat.purchases.models

import com.revenuecat.purchases.ProductType

class StoreProduct(
    val id: String,
    val type: ProductType,
    val title: String,
    val price: Price,
    val period: Period?,
    val defaultOption: SubscriptionOption?,
)
