// Stands in for RevenueCat CacheFetchPolicy.
package com.revenuecat.purchases

enum class CacheFetchPolicy {
    FETCH_CURRENT,
}
