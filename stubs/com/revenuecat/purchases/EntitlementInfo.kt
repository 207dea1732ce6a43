// Stands in for RevenueCat EntitlementInfo.
package com.revenuecat.purchases

class EntitlementInfo(val identifier: String)
