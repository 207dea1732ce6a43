// Stand-in for media3's DefaultTrackSelector: the track-info lists and orderings its selection lambdas call.
package androidx.media3.exoplayer.trackselection;

import android.graphics.Point;
import android.os.Bundle;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

import java.util.ArrayList;
import java.util.List;

public final class DefaultTrackSelector {
    /** The format support value of a track the renderer handles. */
    private static final int FORMAT_HANDLED = 4;

    public Parameters parameters = new Parameters();

    /** The audio tracks of a group that the renderer handles. */
    public static List<AudioTrackInfo> a(DefaultTrackSelector selector, Parameters parameters, boolean hasMappedVideoTracks,
            int[] mixedMimeTypeSupports, int groupIndex, TrackGroup trackGroup, int[] formatSupport) {
        // Ignores the parameters, language, mixed-MIME supports and viewport, and drops any track
        // whose low three support bits are not 4; media3 builds an info for every track and rates
        // each against the parameters.
        List<AudioTrackInfo> infos = new ArrayList<>();
        for (int i = 0; i < trackGroup.length; i++) {
            if ((formatSupport[i] & 0b111) == FORMAT_HANDLED) {
                infos.add(new AudioTrackInfo(groupIndex, trackGroup, i));
            }
        }
        return infos;
    }

    /** The video tracks of a group that the renderer handles. */
    public static List<VideoTrackInfo> d(Parameters parameters, String selectedAudioLanguage, int[] mixedMimeTypeSupports,
            Point viewportSize, int groupIndex, TrackGroup trackGroup, int[] formatSupport) {
        // Same filter as the audio list, with the same arguments ignored.
        List<VideoTrackInfo> infos = new ArrayList<>();
        for (int i = 0; i < trackGroup.length; i++) {
            if ((formatSupport[i] & 0b111) == FORMAT_HANDLED) {
                infos.add(new VideoTrackInfo(groupIndex, trackGroup, i));
            }
        }
        return infos;
    }

    public static int e(Integer first, Integer second) {
        return Integer.compare(first, second);
    }

    /** Orders the candidate lists of two groups: the one with the default-flagged track first, then the longer one. */
    private static int compareLists(List<? extends TrackInfo> first, List<? extends TrackInfo> second) {
        int byDefault = Boolean.compare(hasDefault(first), hasDefault(second));
        return byDefault != 0 ? byDefault : Integer.compare(first.size(), second.size());
    }

    private static boolean hasDefault(List<? extends TrackInfo> infos) {
        for (TrackInfo info : infos) {
            if ((info.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                return true;
            }
        }
        return false;
    }

    /** One track of a group that could be selected. */
    public abstract static class TrackInfo {
        public final int groupIndex;
        public final TrackGroup trackGroup;
        public final int trackIndex;
        public final Format format;

        protected TrackInfo(int groupIndex, TrackGroup trackGroup, int trackIndex) {
            this.groupIndex = groupIndex;
            this.trackGroup = trackGroup;
            this.trackIndex = trackIndex;
            this.format = trackGroup.getFormat(trackIndex);
        }

        public interface Factory {
            List create(int groupIndex, TrackGroup trackGroup, int[] formatSupport);
        }
    }

    public static final class AudioTrackInfo extends TrackInfo {
        AudioTrackInfo(int groupIndex, TrackGroup trackGroup, int trackIndex) {
            super(groupIndex, trackGroup, trackIndex);
        }

        public static int compareSelections(List<AudioTrackInfo> first, List<AudioTrackInfo> second) {
            return compareLists(first, second);
        }
    }

    public static final class VideoTrackInfo extends TrackInfo {
        VideoTrackInfo(int groupIndex, TrackGroup trackGroup, int trackIndex) {
            super(groupIndex, trackGroup, trackIndex);
        }

        public static int compareSelections(List<VideoTrackInfo> first, List<VideoTrackInfo> second) {
            return compareLists(first, second);
        }

        /** The default-flagged track first. */
        public static int a(VideoTrackInfo first, VideoTrackInfo second) {
            return Integer.compare(second.format.selectionFlags & C.SELECTION_FLAG_DEFAULT,
                    first.format.selectionFlags & C.SELECTION_FLAG_DEFAULT);
        }

        /** Group order, then track order. */
        public static int b(VideoTrackInfo first, VideoTrackInfo second) {
            int byGroup = Integer.compare(first.groupIndex, second.groupIndex);
            return byGroup != 0 ? byGroup : Integer.compare(first.trackIndex, second.trackIndex);
        }
    }

    public static final class TextTrackInfo extends TrackInfo {
        TextTrackInfo(int groupIndex, TrackGroup trackGroup, int trackIndex) {
            super(groupIndex, trackGroup, trackIndex);
        }

        public static int compareSelections(List<TextTrackInfo> first, List<TextTrackInfo> second) {
            return compareLists(first, second);
        }
    }

    public static final class ImageTrackInfo extends TrackInfo {
        ImageTrackInfo(int groupIndex, TrackGroup trackGroup, int trackIndex) {
            super(groupIndex, trackGroup, trackIndex);
        }

        public static int compareSelections(List<ImageTrackInfo> first, List<ImageTrackInfo> second) {
            return compareLists(first, second);
        }
    }

    /** The selector's settings. */
    public static final class Parameters {
    }

    /** Tracks of one group chosen by hand. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            // Keeps the caller's order; media3 also sorts the copied track indices.
            this.tracks = tracks.clone();
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("groupIndex", groupIndex);
            bundle.putIntArray("tracks", tracks);
            return bundle;
        }

        public static SelectionOverride fromBundle(Bundle bundle) {
            return new SelectionOverride(bundle.getInt("groupIndex"), bundle.getIntArray("tracks"));
        }
    }
}
