/*
 * Maps a language code to its display name through the activity's displayLanguageName; an input
 * that is not a String throws ClassCastException.
 */
package app.tv2;

import com.zenritor.tv.TvWebVideoActivity;

import java.util.function.Function;

public final class WebVideoUrlFunction implements Function {
    public final TvWebVideoActivity activity;

    public WebVideoUrlFunction(TvWebVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object apply(Object language) {
        String[] languages = TvWebVideoActivity.supportedLanguages;
        return this.activity.displayLanguageName((String) language);
    }
}
