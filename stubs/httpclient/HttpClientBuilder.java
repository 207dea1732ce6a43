// Stands in for OkHttp's OkHttpClient.Builder under its renamed fields: TLS, host check and redirects of the client to build.
package httpclient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class HttpClientBuilder {
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public CertificateChainCleaner chainCleaner;
    public HostnameVerifier hostnameVerifier;
    public boolean followRedirects = true;
    public boolean followSslRedirects = true;
}
