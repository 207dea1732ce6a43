// Stands in for ML Kit's library version lookup: no library manifests here, so every version is unknown.
package common;

public final class VersionLookup {
    public static final VersionLookup instance = new VersionLookup();

    public String getVersion(String libraryName) {
        return "UNKNOWN";
    }
}
