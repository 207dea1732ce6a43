// Stands in for RevenueCat Period: an ISO 8601 duration such as P1M.
package com.revenuecat.purchases.models;

public final class Period {
    private final String iso8601;

    public Period(String iso8601) {
        this.iso8601 = iso8601;
    }

    public String getIso8601() {
        return this.iso8601;
    }
}
