package support;

import android.util.TypedValue;
import android.widget.TextView;

/** API 27+ auto-sizing: the text size is fitted between minSp and maxSp in 1 sp steps. */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void setAutoSize(TextView view, int minSp, int maxSp) {
        view.setAutoSizeTextTypeUniformWithConfiguration(minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
