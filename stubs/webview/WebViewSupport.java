// Stand-in for androidx.webkit's WebViewCompat: the pre-O loaded WebView package, and document-start scripts, which
// need a feature FeatureFlags reports missing.
package webview;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

public final class WebViewSupport {
    public static boolean available = true;

    private WebViewSupport() {
    }

    public static PackageInfo legacyWebViewPackage()
            throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null);
    }

    public static void addDocumentStartScript(WebView webView, String script, Set<String> allowedOriginRules) {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
