// Stands in for RevenueCat PurchasesError.
package com.revenuecat.purchases;

/**
 * Unlike RevenueCat's error, it has no message drawn from its code.
 */
public final class PurchasesError {
    private final PurchasesErrorCode code;
    public final String underlyingErrorMessage;

    public PurchasesError(PurchasesErrorCode code, String underlyingErrorMessage) {
        this.code = code;
        this.underlyingErrorMessage = underlyingErrorMessage;
    }

    public PurchasesErrorCode getCode() {
        return this.code;
    }
}
