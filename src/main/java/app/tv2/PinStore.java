package app.tv2;

import android.net.Uri;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The certificate pins of the phone's LAN media servers. A media URI carries its server's pin in
 * the fragment "sha256=<hex of the certificate>"; pin() remembers it for the URI's host and port,
 * and fetches to that server then trust only that certificate.
 */
public final class PinStore {
    /** At most this many servers; the least recently used is dropped first. */
    public static final int MAX_ENTRIES = 8;
    /** "host:port" to its TLS configuration. Guarded by itself. */
    public static final LinkedHashMap<String, TlsClientConfig> entries =
            new LinkedHashMap<String, TlsClientConfig>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, TlsClientConfig> eldest) {
                    return size() > MAX_ENTRIES;
                }
            };

    private PinStore() {
    }

    public static void pin(Uri uri) throws IOException {
        String pin = fragmentPin(uri);
        if (pin == null || !"https".equals(uri.getScheme()) || uri.getHost() == null) {
            throw new IOException("PIN_REQUIRED");
        }
        TlsClientConfig config;
        try {
            config = new TlsClientConfig(uri.getHost(), pin);
        } catch (GeneralSecurityException e) {
            throw new IOException("TLS_UNAVAILABLE", e);
        }
        synchronized (entries) {
            entries.put(key(uri), config);
        }
    }

    /** The pinned configuration for the URI's server, or null when it has none. */
    public static TlsClientConfig configFor(Uri uri) {
        if (uri == null || uri.getHost() == null) return null;
        synchronized (entries) {
            return entries.get(key(uri));
        }
    }

    /** A URI that names a pin must match the one stored for its server. */
    public static void checkUri(Uri uri) throws IOException {
        String pin = fragmentPin(uri);
        if (pin == null) return;
        TlsClientConfig config = configFor(uri);
        if (config == null || !config.getPin().equals(pin)) {
            throw new IOException("PIN_MISMATCH");
        }
    }

    private static String fragmentPin(Uri uri) {
        String fragment = uri == null ? null : uri.getFragment();
        if (fragment == null || !fragment.matches("sha256=[a-f0-9]{64}")) return null;
        return fragment.substring("sha256=".length());
    }

    private static String key(Uri uri) {
        return uri.getHost().toLowerCase(Locale.ROOT) + ":" + uri.getPort();
    }
}
