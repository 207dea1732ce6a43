// Stands in for RevenueCat SubscriptionOption.
package com.revenuecat.purchases.models;

public final class SubscriptionOption {
    public final String id;

    public SubscriptionOption(String id) {
        this.id = id;
    }
}
