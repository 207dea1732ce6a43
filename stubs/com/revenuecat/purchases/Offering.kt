// Stands in for RevenueCat Offering: the packages it offers.
package com.revenuecat.purchases

class Offering(val identifier: String, val availablePackages: List<Package>)
