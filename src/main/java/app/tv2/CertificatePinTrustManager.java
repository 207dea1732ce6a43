/*
 * Validates a TLS server by pinning its leaf certificate. checkServerTrusted checks that the first
 * certificate in the chain is within its validity period, hashes its DER encoding with SHA-256,
 * renders the digest as lowercase hex and compares that text with the pin given at construction.
 * Client checks always fail and no accepted issuers are advertised, so the class only works on the
 * client side of a connection.
 */
package app.tv2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts only a server whose leaf certificate is currently valid and whose SHA-256
 * hex digest equals the expected pin.
 */
public final class CertificatePinTrustManager implements X509TrustManager {

    /**
     * Must be 64 lowercase hex characters, since the digest is 32 bytes printed two digits each;
     * an uppercase or colon-separated pin can never match because the comparison is byte for byte.
     */
    public final String expectedPin;

    public CertificatePinTrustManager(String expectedPin) {
        this.expectedPin = expectedPin;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        throw new CertificateException("Server-only pin");
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            if (chain == null || chain.length == 0) {
                throw new CertificateException("Missing certificate");
            }
            // Only chain[0] is examined; an expired or not-yet-valid leaf throws here before any
            // hashing happens.
            chain[0].checkValidity();

            StringBuilder hexFingerprint = new StringBuilder();
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(chain[0].getEncoded());
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as ff
                // rather than a negative value; Locale.ROOT keeps the output ASCII digits and
                // letters.
                hexFingerprint.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            Charset charset = StandardCharsets.US_ASCII;
            // MessageDigest.isEqual takes time that does not depend on where the bytes first
            // differ; arrays of different lengths simply compare unequal.
            boolean pinMatches = MessageDigest.isEqual(
                    expectedPin.getBytes(charset),
                    hexFingerprint.toString().getBytes(charset));
            if (!pinMatches) {
                throw new CertificateException("Media certificate pin mismatch");
            }
        } catch (CertificateException e) {
            // Rethrown unchanged so the specific messages above reach the caller; any other
            // failure, such as a missing algorithm, an encoding error or a null pin, is wrapped
            // instead.
            throw e;
        } catch (Exception e) {
            throw new CertificateException("Invalid media certificate", e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
