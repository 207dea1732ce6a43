// Stands in for RevenueCat's Dispatcher: a runs a command for it, b rethrows a background failure on the main thread.
package com.revenuecat.purchases.common;

import android.os.Handler;
import android.os.Looper;

public class Dispatcher {
    public static void a(Runnable command, Dispatcher dispatcher) {
        try {
            command.run();
        } catch (RuntimeException e) {
            b(e);
        }
    }

    public static void b(Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        });
    }
}
