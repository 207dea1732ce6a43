// Stands in for RevenueCat Offerings: the current offering, if any.
package com.revenuecat.purchases;

public final class Offerings {
    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return this.current;
    }
}
