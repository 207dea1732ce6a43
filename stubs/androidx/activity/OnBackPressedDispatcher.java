package androidx.activity;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Stand-in for androidx.activity's OnBackPressedDispatcher: a(owner, callback) is addCallback;
 * Back goes to the newest enabled callback, else to the fallback.
 */
public final class OnBackPressedDispatcher {
    private final ArrayDeque<OnBackPressedCallback> callbacks = new ArrayDeque<>();
    private final Runnable fallback;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void a(Object owner, OnBackPressedCallback callback) {
        callbacks.addFirst(callback);
    }

    public void onBackPressed() {
        for (Iterator<OnBackPressedCallback> it = callbacks.iterator(); it.hasNext(); ) {
            OnBackPressedCallback callback = it.next();
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
