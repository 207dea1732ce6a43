// Stand-in for media3's TrackGroupArray: track groups, saved to and read from a Bundle.
package androidx.media3.exoplayer.source;

import android.os.Bundle;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackGroupArray {
    public final List<TrackGroup> groups;

    public TrackGroupArray(List<TrackGroup> groups) {
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
    }

    public Bundle toBundle() {
        ArrayList<Bundle> groupBundles = new ArrayList<>();
        for (TrackGroup group : groups) {
            Bundle groupBundle = new Bundle();
            groupBundle.putInt("type", group.type);
            ArrayList<Bundle> formats = new ArrayList<>();
            for (int i = 0; i < group.length; i++) {
                Format format = group.getFormat(i);
                // Only these five fields of each format are written, so a round trip through
                // fromBundle loses every other field. Media3 bundles each format through the
                // format's own toBundle, which keeps far more of it.
                Bundle formatBundle = new Bundle();
                formatBundle.putString("id", format.id);
                formatBundle.putString("label", format.label);
                formatBundle.putString("language", format.language);
                formatBundle.putInt("selectionFlags", format.selectionFlags);
                formatBundle.putString("sampleMimeType", format.sampleMimeType);
                formats.add(formatBundle);
            }
            groupBundle.putParcelableArrayList("formats", formats);
            groupBundles.add(groupBundle);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("groups", groupBundles);
        return bundle;
    }

    public static TrackGroupArray fromBundle(Bundle bundle) {
        List<TrackGroup> groups = new ArrayList<>();
        ArrayList<Bundle> groupBundles = bundle.getParcelableArrayList("groups", Bundle.class);
        if (groupBundles != null) {
            for (Bundle groupBundle : groupBundles) {
                ArrayList<Bundle> formatBundles = groupBundle.getParcelableArrayList("formats", Bundle.class);
                List<Format> formats = new ArrayList<>();
                for (Bundle f : formatBundles) {
                    formats.add(new Format(f.getString("id"), f.getString("label"), f.getString("language"),
                            f.getInt("selectionFlags"), f.getString("sampleMimeType")));
                }
                groups.add(new TrackGroup(groupBundle.getInt("type"), formats.toArray(new Format[0])));
            }
        }
        return new TrackGroupArray(groups);
    }
}
