// Stands in for RevenueCat's simulated store billing (billing is not rebuilt): it starts nothing.
package com.revenuecat.purchases.simulatedstore;

public class SimulatedStoreBillingWrapper {
    public static void a(SimulatedStoreBillingWrapper billing) {
    }
}
