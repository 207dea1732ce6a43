// Stands in for RevenueCat ProductType.
package com.revenuecat.purchases;

public enum ProductType {
    SUBS,
    INAPP,
}
