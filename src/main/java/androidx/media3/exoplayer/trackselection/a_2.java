/*
 * Comparator that picks one of eight orderings by kind: the compareSelections lists of the image,
 * video, audio or text track-info class, two separate VideoTrackInfo orderings, a Format ordering,
 * or an Integer ordering.
 */
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.Format;

import java.util.Comparator;
import java.util.List;

public final class a_2 implements Comparator {
    // Selects which ordering compare() applies.
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Arguments are cast per kind, so a sort must use the kind that matches its element type.
        // Kinds 4 and 5 both take VideoTrackInfo but call different helpers, b and a. Kind 7 and
        // above, and any negative kind, use the Integer comparison.
        switch (kind) {
            case 0:
                return DefaultTrackSelector.ImageTrackInfo.compareSelections(
                        (List) lhs, (List) rhs);
            case 1:
                return DefaultTrackSelector.VideoTrackInfo.compareSelections(
                        (List) lhs, (List) rhs);
            case 2:
                return DefaultTrackSelector.AudioTrackInfo.compareSelections(
                        (List) lhs, (List) rhs);
            case 3:
                return DefaultTrackSelector.TextTrackInfo.compareSelections(
                        (List) lhs, (List) rhs);
            case 4:
                return DefaultTrackSelector.VideoTrackInfo.b(
                        (DefaultTrackSelector.VideoTrackInfo) lhs,
                        (DefaultTrackSelector.VideoTrackInfo) rhs);
            case 5:
                return DefaultTrackSelector.VideoTrackInfo.a(
                        (DefaultTrackSelector.VideoTrackInfo) lhs,
                        (DefaultTrackSelector.VideoTrackInfo) rhs);
            case 6:
                return BaseTrackSelection.a((Format) lhs, (Format) rhs);
            default:
                return DefaultTrackSelector.e((Integer) lhs, (Integer) rhs);
        }
    }
}
