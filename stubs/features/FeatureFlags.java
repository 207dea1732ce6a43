// Stand-in for androidx.webkit's WebViewFeature: the platform WebView here offers none of androidx.webkit's provider
// features (no support-library glue), so none is supported.
package features;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isEnabled(String feature) {
        return false;
    }
}
