/*
 * Transform that converts between track-selection objects and Android Bundles, chosen by kind.
 * Kinds 0 and 1 serialize a TrackGroupArray or a SelectionOverride with toBundle. Kind 2, and then
 * every other value, rebuild a TrackGroupArray or a SelectionOverride with the matching
 * fromBundle.
 */
package androidx.media3.exoplayer.trackselection;

import android.os.Bundle;

import androidx.media3.exoplayer.source.TrackGroupArray;

import function.Transform;

public final class e_2 implements Transform {
    // Selects which Bundle conversion apply() performs.
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 0:
                return ((TrackGroupArray) value).toBundle();
            case 1:
                return ((DefaultTrackSelector.SelectionOverride) value).toBundle();
            case 2:
                return TrackGroupArray.fromBundle((Bundle) value);
            default:
                return DefaultTrackSelector.SelectionOverride.fromBundle((Bundle) value);
        }
    }
}
