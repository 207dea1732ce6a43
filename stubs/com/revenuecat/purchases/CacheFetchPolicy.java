// Stands in for RevenueCat CacheFetchPolicy.
package com.revenuecat.purchases;

public enum CacheFetchPolicy {
    FETCH_CURRENT,
}
