// Stands in for RevenueCat Price: the price as shown.
package com.revenuecat.purchases.models;

public final class Price {
    private final String formatted;

    public Price(String formatted) {
        this.formatted = formatted;
    }

    public String getFormatted() {
        return this.formatted;
    }
}
