// Stands in for RevenueCat EntitlementInfos: the active ones by identifier.
package com.revenuecat.purchases

class EntitlementInfos(val active: Map<String, EntitlementInfo>)
