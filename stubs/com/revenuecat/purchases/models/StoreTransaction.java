// Stands in for RevenueCat StoreTransaction: the product bought.
package com.revenuecat.purchases.models;

public final class StoreTransaction {
    public final String productId;

    public StoreTransaction(String productId) {
        this.productId = productId;
    }
}
