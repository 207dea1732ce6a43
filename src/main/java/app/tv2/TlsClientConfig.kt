/*
 * Builds one pin-checking trust manager and shares it between a raw TLS socket factory and an
 * OkHttp client, so both paths accept the same server certificates. The client also matches
 * hostnames against the given host. It does not follow plain or TLS redirects; redirect responses
 * come back to the caller unchanged.
 */
package app.tv2

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient

class TlsClientConfig @Throws(KeyManagementException::class, NoSuchAlgorithmException::class) constructor(
    val host: String,
    val pin: String
) {
    @JvmField
    val client: OkHttpClient

    @JvmField
    val socketFactory: SSLSocketFactory

    init {
        val trustManager = CertificatePinTrustManager(pin)
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
        val sslSocketFactory = sslContext.socketFactory
        socketFactory = sslSocketFactory
        // OkHttp builds the certificate chain cleaner from the same CertificatePinTrustManager that
        // the socket factory uses.
        client = OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, trustManager)
            .hostnameVerifier(HostMatcher(1, host))
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }
}
