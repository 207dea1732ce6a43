// Stands in for RevenueCat SubscriptionOption.
package com.revenuecat.purchases.models

class SubscriptionOption(val id: String)
