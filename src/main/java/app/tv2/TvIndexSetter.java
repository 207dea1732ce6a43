package app.tv2;

import com.zenritor.tv.TvPlayerActivity;

/**
 * Hands the settings cards' focus listeners the activity whose settingsFocusIndex they set.
 */
public final class TvIndexSetter {
    public final TvPlayerActivity activity;

    public TvIndexSetter(TvPlayerActivity activity) {
        this.activity = activity;
    }
}
