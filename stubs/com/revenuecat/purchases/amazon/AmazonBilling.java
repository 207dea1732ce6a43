// Stands in for RevenueCat's Amazon store billing (billing is not rebuilt): no Amazon store is present here.
package com.revenuecat.purchases.amazon;

import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import kotlin.jvm.functions.Function1;

public class AmazonBilling {
    public static void a(AmazonBilling billing) {
    }

    public static void b(Function1 onError) {
        onError.invoke(new PurchasesError(PurchasesErrorCode.StoreProblemError, "The Amazon store is not available"));
    }
}
