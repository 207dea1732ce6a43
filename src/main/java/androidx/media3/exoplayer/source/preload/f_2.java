/*
 * Supplies a Builder component that is built from an Android Context: get() hands the stored
 * context to one of three static Builder helpers chosen by kind, so the helper runs only when
 * get() is called, and it runs again on every call.
 */
package androidx.media3.exoplayer.source.preload;

import android.content.Context;

import function.ValueSupplier;

public final class f_2 implements ValueSupplier {
    // Selects which context-based Builder component get() supplies.
    public final int kind;

    public final Context context;

    public f_2(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return DefaultPreloadManager.Builder.d(context);
            case 1:
                return DefaultPreloadManager.Builder.b(context);
            default:
                return DefaultPreloadManager.Builder.e(context);
        }
    }
}
