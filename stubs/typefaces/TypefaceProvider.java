// Stand-in for androidx.core's TypefaceCompat implementation (impl): builds a Typeface from the first fetched font file.
package typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

public final class TypefaceProvider {
    public static final TypefaceProvider impl = new TypefaceProvider();

    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        // Uses the first font whose result code is 0, unlike TypefaceCompat, which picks the
        // closest style match among all fonts.
        for (FontInfo font : fonts) {
            if (font.resultCode != 0) {
                continue;
            }
            try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(font.uri, "r")) {
                if (file != null) {
                    return new Typeface.Builder(file.getFileDescriptor()).setWeight(style == Typeface.BOLD ? 700 : 400)
                            .setItalic(style == Typeface.ITALIC).build();
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
