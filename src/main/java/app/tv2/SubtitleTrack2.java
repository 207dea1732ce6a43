package app.tv2;

import androidx.media3.common.C;
import androidx.media3.common.Tracks;

import java.util.Locale;

/** A subtitle track candidate with its selection score. */
public final class SubtitleTrack2 {
    public final Tracks.Group group;
    public final int index;
    public final String language;
    public final String label;
    public final boolean isDefault;
    public final boolean isForced;
    public final int selectionFlags;
    public SubtitleTrack2(
            Tracks.Group group,
            int index,
            String language,
            String label,
            boolean isDefault,
            boolean isForced,
            int selectionFlags) {
        this.group = group;
        this.index = index;
        this.language = language;
        this.label = label;
        this.isDefault = isDefault;
        this.isForced = isForced;
        this.selectionFlags = selectionFlags;
    }

    /**
     * A higher score is better. The weights are tiered: a forced target-language track (2000 -
     * 1000 = 1000) still beats an unforced native-language one (200). Commentary (-300) cancels a
     * native match.
     */
    public final int score(String nativeLanguage, String targetLanguage) {
        // Keyword checks use the lower-cased language field, while the language matches above use
        // label. A null language counts as empty.
        String normalizedLanguage = language == null
                ? "" : language.trim().toLowerCase(Locale.ROOT);
        int result = 0;
        if (isDefault) {
            // isDefault and SELECTION_FLAG_DEFAULT add up independently, so a track with both
            // scores 35.
            result += 5;
        }
        if (TvYouTubeSupport.languagesMatch(label, targetLanguage)) {
            result += 2000;
        }
        if (TvYouTubeSupport.languagesMatch(label, nativeLanguage)) {
            result += 200;
        }
        if ((selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
            result += 30;
        }
        if (normalizedLanguage.contains("full")
                || normalizedLanguage.contains("complete")
                || normalizedLanguage.contains("complet")
                || normalizedLanguage.contains("castilian")
                || normalizedLanguage.contains("castellano")
                || normalizedLanguage.contains("latino")
                || normalizedLanguage.contains("latin american")
                || normalizedLanguage.contains("latam")) {
            result += 50;
        }
        if (normalizedLanguage.contains("sdh")
                || normalizedLanguage.contains("hearing impaired")) {
            result -= 25;
        }
        if (normalizedLanguage.contains("commentary")) {
            result -= 300;
        }
        /* Forced tracks are only a low-priority fallback. */
        if (isForced) {
            result -= 1000;
        }
        return result;
    }
}
