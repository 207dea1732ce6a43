// Stands in for RevenueCat Offering: the packages it offers.
package com.revenuecat.purchases;

import java.util.List;

/**
 * Unlike RevenueCat's Offering, it keeps no server description or metadata.
 */
public final class Offering {
    public final String identifier;
    private final List<Package> availablePackages;

    public Offering(String identifier, List<Package> availablePackages) {
        this.identifier = identifier;
        this.availablePackages = availablePackages;
    }

    public List<Package> getAvailablePackages() {
        return this.availablePackages;
    }
}
