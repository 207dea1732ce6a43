// Stands in for RevenueCat Package: a product offered under an identifier.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Package(val identifier: String, val product: StoreProduct)
