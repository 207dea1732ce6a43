// Stand-in for androidx.core's ResourcesCompat.getFont: loads a font resource and tells the applier, if any.
package fonts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;

import widget.FontApplier;

public final class FontResources {
    private FontResources() {
    }

    public static Typeface loadFont(Context context, int resourceId, TypedValue value, int style,
            FontApplier applier, boolean isRequestFromLayoutInflator) {
        Typeface typeface;
        try {
            context.getResources().getValue(resourceId, value, true);
            typeface = context.getResources().getFont(resourceId);
        } catch (Resources.NotFoundException e) {
            // A missing font gives null here and the applier hears nothing; androidx.core signals
            // failure instead.
            typeface = null;
        }
        if (typeface != null && style != Typeface.NORMAL) {
            typeface = Typeface.create(typeface, style);
        }
        if (applier != null && typeface != null) {
            applier.applyTypeface(typeface);
        }
        return typeface;
    }
}
