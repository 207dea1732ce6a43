/*
 * Candidate subtitle track from a Media3 Tracks.Group, with a heuristic score used to rank
 * candidates. score sums fixed weights. A target-language match (+2000) always outranks a track
 * without one, because the worst total of penalties is 1325. A native-language match adds 200, and
 * the label keywords, the default flag and the selected state adjust the score by smaller amounts.
 * Forced tracks lose 1000.
 */
package app.tv2;

import androidx.media3.common.C;
import androidx.media3.common.Tracks;

import java.util.Locale;

/** A subtitle track candidate with its selection score. */
public final class SubtitleTrack2 {
    public final Tracks.Group group;
    public final int index;
    public final String displayLabel;
    public final String languageCode;
    public final boolean isSelected;
    public final boolean isForced;
    public final int selectionFlags;
    public SubtitleTrack2(
            Tracks.Group group,
            int index,
            String displayLabel,
            String languageCode,
            boolean isSelected,
            boolean isForced,
            int selectionFlags) {
        this.group = group;
        this.index = index;
        this.displayLabel = displayLabel;
        this.languageCode = languageCode;
        this.isSelected = isSelected;
        this.isForced = isForced;
        this.selectionFlags = selectionFlags;
    }

    public final int score(String nativeLanguage, String targetLanguage) {
        // Keyword checks use the lower-cased display label, while the language matches below use
        // the language code. A null label counts as empty.
        String normalizedLabel = displayLabel == null
                ? "" : displayLabel.trim().toLowerCase(Locale.ROOT);
        int result = 0;
        if (isSelected) {
            // isSelected and SELECTION_FLAG_DEFAULT add up independently, so a track with both
            // scores 35.
            result += 5;
        }
        // The target and native matches are checked separately, and both can apply to the same
        // track.
        if (TvYouTubeSupport.languagesMatch(languageCode, targetLanguage)) {
            result += 2000;
        }
        if (TvYouTubeSupport.languagesMatch(languageCode, nativeLanguage)) {
            result += 200;
        }
        if ((selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
            result += 30;
        }
        // These are substring tests, so "complet" also matches "completo" and "complète".
        if (normalizedLabel.contains("full")
                || normalizedLabel.contains("complete")
                || normalizedLabel.contains("complet")
                || normalizedLabel.contains("castilian")
                || normalizedLabel.contains("castellano")
                || normalizedLabel.contains("latino")
                || normalizedLabel.contains("latin american")
                || normalizedLabel.contains("latam")) {
            result += 50;
        }
        // Example: an SDH track in the target language that is also the default scores 2000 + 30 -
        // 25 = 2005.
        if (normalizedLabel.contains("sdh")
                || normalizedLabel.contains("hearing impaired")) {
            result -= 25;
        }
        // The 300 penalty outweighs the 200 native-language bonus. For example, a native
        // commentary track (200 - 300 = -100) ranks below a plain track in no matched language
        // (0).
        if (normalizedLabel.contains("commentary")) {
            result -= 300;
        }
        /* Forced tracks are only a low-priority fallback. */
        if (isForced) {
            result -= 1000;
        }
        return result;
    }
}
