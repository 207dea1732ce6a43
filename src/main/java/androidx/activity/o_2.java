package androidx.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Deferred action with two Object payloads and an int; m picks the case. Kind 5 scrolls a landing
 * row (n, holding the LinearLayout o) so that its column p starts at the left edge.
 */
public final class o_2 implements Runnable {
    public final int m;
    public final Object n;
    public final Object o;
    public final int p;

    public o_2(Object obj, Object obj2, int i, int i2) {
        this.m = i2;
        this.n = obj;
        this.o = obj2;
        this.p = i;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 5: {
                HorizontalScrollView scrollView = (HorizontalScrollView) this.n;
                LinearLayout row = (LinearLayout) this.o;
                if (this.p < 0 || this.p >= row.getChildCount()) {
                    return;
                }
                View column = row.getChildAt(this.p);
                scrollView.smoothScrollTo(column.getLeft(), 0);
                return;
            }
            default:
                return;
        }
    }
}
