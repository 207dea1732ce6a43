// Stands in for RevenueCat Price: the price as shown.
package com.revenuecat.purchases.models

class Price(val formatted: String)
