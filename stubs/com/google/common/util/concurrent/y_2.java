// Stand-in for androidx.core ActivityRecreator's posted steps, filed under this Guava name (y_2): 5 hands the
// relaunched token to the callbacks, 6 unregisters the callbacks from the application.
package com.google.common.util.concurrent;

import android.app.Application;

import androidx.core.app.b_2;

public final class y_2 implements Runnable {
    private final Object first;
    private final Object second;
    private final int kind;

    public y_2(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            ((b_2) first).a = second;
        } else {
            ((Application) first).unregisterActivityLifecycleCallbacks((b_2) second);
        }
    }
}
