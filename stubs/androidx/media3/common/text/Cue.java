// Stand-in for media3's Cue: one subtitle cue, text or bitmap.
package androidx.media3.common.text;

import android.graphics.Bitmap;

public final class Cue {
    public final CharSequence text;
    public final Bitmap bitmap;

    public Cue(CharSequence text, Bitmap bitmap) {
        this.text = text;
        this.bitmap = bitmap;
    }
}
