// Stand-in for androidx.emoji2's font-request metadata loader (r_2): m is the context, p the lock, t the callback
// told of the loaded glyphs; b() fetches the font, a() ends the load.
package androidx.emoji2.text;

import android.content.Context;

import glyphs.GlyphRepository;
import typefaces.FontInfo;

public abstract class r_2 {
    public Context m;
    public final Object p = new Object();
    public Callback t;

    public abstract FontInfo b() throws Exception;

    public void a() {
        synchronized (p) {
            t = null;
        }
    }

    public interface Callback {
        void onLoaded(GlyphRepository repository);

        void onFailed(Throwable error);
    }
}
