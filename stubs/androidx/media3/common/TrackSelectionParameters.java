// Stand-in for media3's TrackSelectionParameters: overrides and disabled track types.
package androidx.media3.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TrackSelectionParameters {
    public final List<TrackSelectionOverride> overrides;
    public final Set<Integer> disabledTrackTypes;

    private TrackSelectionParameters(List<TrackSelectionOverride> overrides, Set<Integer> disabledTrackTypes) {
        this.overrides = Collections.unmodifiableList(overrides);
        this.disabledTrackTypes = Collections.unmodifiableSet(disabledTrackTypes);
    }

    /**
     * media3 has no empty(), and its default parameters carry many more settings than overrides
     * and disabled types.
     */
    public static TrackSelectionParameters empty() {
        return new TrackSelectionParameters(new ArrayList<>(), new HashSet<>());
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public static final class Builder {
        private final List<TrackSelectionOverride> overrides;
        private final Set<Integer> disabledTrackTypes;

        private Builder(TrackSelectionParameters parameters) {
            this.overrides = new ArrayList<>(parameters.overrides);
            this.disabledTrackTypes = new HashSet<>(parameters.disabledTrackTypes);
        }

        public Builder clearOverridesOfType(int trackType) {
            overrides.removeIf(override -> override.mediaTrackGroup.type == trackType);
            return this;
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) {
                disabledTrackTypes.add(trackType);
            } else {
                disabledTrackTypes.remove(trackType);
            }
            return this;
        }

        public Builder addOverride(TrackSelectionOverride override) {
            // One override per group: a new one for the same group takes the old one's place.
            overrides.removeIf(old -> old.mediaTrackGroup == override.mediaTrackGroup);
            overrides.add(override);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(overrides, disabledTrackTypes);
        }
    }
}
