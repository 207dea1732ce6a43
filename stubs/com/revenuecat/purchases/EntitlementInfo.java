// Stands in for RevenueCat EntitlementInfo.
package com.revenuecat.purchases;

public final class EntitlementInfo {
    public final String identifier;

    public EntitlementInfo(String identifier) {
        this.identifier = identifier;
    }
}
