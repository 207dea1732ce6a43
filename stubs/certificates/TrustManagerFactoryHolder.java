// Stands in for OkHttp's Platform under its renamed name: forTrustManager builds OkHttp's certificate chain cleaner.
package certificates;

import javax.net.ssl.X509TrustManager;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class TrustManagerFactoryHolder {
    public static final TrustManagerFactoryHolder instance = new TrustManagerFactoryHolder();

    public CertificateChainCleaner forTrustManager(X509TrustManager trustManager) {
        return CertificateChainCleaner.Companion.get(trustManager);
    }
}
