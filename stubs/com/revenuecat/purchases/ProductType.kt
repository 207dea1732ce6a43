// Stands in for RevenueCat ProductType.
package com.revenuecat.purchases

enum class ProductType {
    SUBS,
    INAPP,
}
