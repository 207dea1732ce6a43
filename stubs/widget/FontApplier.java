// Stand-in for androidx.core's ResourcesCompat.FontCallback: applyTypeface(typeface) is told of a loaded font.
package widget;

import android.graphics.Typeface;

public interface FontApplier {
    void applyTypeface(Typeface typeface);
}
