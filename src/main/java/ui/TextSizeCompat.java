package ui;

import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

/** Gives a subtitle line a fixed size in sp, turning off auto-sizing where the platform has it. */
public final class TextSizeCompat {
    private TextSizeCompat() {
    }

    public static void applyTextSize(TextView view, int sizeSp) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
