// Stands in for RevenueCat CustomerInfo: the customer's active entitlements.
package com.revenuecat.purchases;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CustomerInfo {
    private final EntitlementInfos entitlements;

    public CustomerInfo(Set<String> activeIds) {
        Map<String, EntitlementInfo> active = new LinkedHashMap<>();
        for (String id : activeIds) {
            // Each id becomes an active entitlement carrying only its identifier.
            active.put(id, new EntitlementInfo(id));
        }
        this.entitlements = new EntitlementInfos(active);
    }

    public EntitlementInfos getEntitlements() {
        return this.entitlements;
    }
}
