// Stand-in for ML Kit's library version lookup (no versions are bundled here): an unknown library has no version.
package common;

import java.util.HashMap;
import java.util.Map;

public final class VersionLookup {
    public static final VersionLookup instance = new VersionLookup();
    public final Map<String, String> versions = new HashMap<>();

    public String getVersion(String libraryName) {
        String version = versions.get(libraryName);
        return version == null ? "" : version;
    }
}
