// Stands in for RevenueCat Offerings: the current offering, if any.
package com.revenuecat.purchases

class Offerings(val current: Offering?)
