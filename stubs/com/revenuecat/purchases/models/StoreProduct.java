// Stands in for RevenueCat StoreProduct.
package com.revenuecat.purchases.models;

import com.revenuecat.purchases.ProductType;

/**
 * Here a final class holds six given values, whereas RevenueCat declares StoreProduct as an
 * interface.
 */
public final class StoreProduct {
    private final String id;
    private final ProductType type;
    private final String title;
    private final Price price;
    private final Period period;
    private final SubscriptionOption defaultOption;

    public StoreProduct(String id, ProductType type, String title, Price price, Period period, SubscriptionOption defaultOption) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.price = price;
        this.period = period;
        this.defaultOption = defaultOption;
    }

    public String getId() {
        return this.id;
    }

    public ProductType getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public Price getPrice() {
        return this.price;
    }

    public Period getPeriod() {
        return this.period;
    }

    public SubscriptionOption getDefaultOption() {
        return this.defaultOption;
    }
}
