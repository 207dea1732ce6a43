package app.tv2

import certificates.TrustManagerFactoryHolder
import httpclient.HttpClient
import httpclient.HttpClientBuilder
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * Throws if TLS is unavailable or the context cannot be initialised.
 */
class TlsClientConfig @Throws(KeyManagementException::class, NoSuchAlgorithmException::class) constructor(
    val host: String,
    val pin: String
) {
    @JvmField
    val client: HttpClient

    @JvmField
    val socketFactory: SSLSocketFactory

    init {
        val trustManager = CertificatePinTrustManager(pin)
        val sslContext = SSLContext.getInstance("TLS")
        // Only the pinned trust manager is installed. The null key managers mean no client
        // certificate is offered, and the null random uses the default source.
        sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
        val sslSocketFactory = sslContext.socketFactory
        socketFactory = sslSocketFactory
        val builder = HttpClientBuilder()
        // Comparison left over from the builder's setter; its result is not used.
        if (sslSocketFactory.equals(builder.sslSocketFactory)) {
            trustManager.equals(builder.trustManager)
        }
        builder.sslSocketFactory = socketFactory
        val companion = TrustManagerFactoryHolder.instance
        // The cleaner, trust manager and socket factory all come from the same CertificatePinTrustManager
        // instance.
        builder.chainCleaner = TrustManagerFactoryHolder.instance.forTrustManager(trustManager)
        builder.trustManager = trustManager
        builder.hostnameVerifier = HostMatcher(1, host)
        // Redirects are off, so the client never follows a response to a different host.
        builder.followRedirects = false
        builder.followSslRedirects = false
        client = HttpClient(builder)
    }
}
