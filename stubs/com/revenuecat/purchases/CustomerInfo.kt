// Stands in for RevenueCat CustomerInfo: the customer's active entitlements.
package com.revenuecat.purchases

class CustomerInfo(activeIds: Set<String>) {
    val entitlements = EntitlementInfos(activeIds.associateWith { EntitlementInfo(it) })
}
