// Stands in for RevenueCat Period: an ISO 8601 duration such as P1M.
package com.revenuecat.purchases.models

class Period(val iso8601: String)
