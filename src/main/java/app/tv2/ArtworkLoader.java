/*
 * Checks image URLs against a fixed set of HTTPS hosts, serves artwork from an in-memory bitmap
 * cache, and on a cache miss hands loading to a background task on a two-thread pool.
 * sanitizeImageUrl gates both loadArtwork and fetchBitmap: a rejected URL comes back as an empty
 * string, which loadArtwork turns into a null callback result and fetchBitmap into a null return.
 * fetchBitmap downloads at most 5 MiB through readLimited and decodes a downsampled RGB_565
 * bitmap. The class also holds a case-insensitive pattern that splits a title carrying a season
 * and episode marker.
 */
package app.tv2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ArtworkLoader {
    /**
     * Compared with the lowercased host of a parsed URL by exact string match, so a subdomain that
     * is not listed is rejected.
     */
    public static final HashSet<String> allowedHosts = new HashSet<>(Arrays.asList(
            "image.tmdb.org", "images.metahub.space", "episodes.metahub.space",
            "m.media-amazon.com", "i.ytimg.com", "img.youtube.com", "yt3.ggpht.com",
            "yt3.googleusercontent.com", "thumb.wikimedia.org", "cdn.eso.org",
            "static.media.ccc.de", "fosdem.org", "images-assets.nasa.gov"
    ));
    /**
     * Example: "Show Name - S01E02 Pilot" gives group 1 "Show Name", group 2 "01", group 3 "02";
     * the lazy first group and the optional hyphen, en dash, em dash or bar keep the separator out
     * of the title, and "s01e02" matches too.
     */
    public static final Pattern episodePattern = Pattern.compile(
            "^(.+?)\\s*(?:[-\\u2013\\u2014|]\\s*)?S(\\d{1,4})E(\\d{1,4})(?:\\b.*)?$",
            Pattern.CASE_INSENSITIVE
    );

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two loads run at once; further tasks wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    public final BitmapLruCache cache = new BitmapLruCache(16384);

    /**
     * Validates image URLs against the allowlist of trusted image hosts.
     *
     * @return the URL if it is HTTPS on an allowed host, or an empty string otherwise.
     */
    public static String sanitizeImageUrl(String raw) {
        // Null, empty and whitespace-only input is rejected before any parsing.
        if (raw == null || raw.trim().isEmpty()) {
            return "";
        }
        try {
            URL parsed = new URL(raw.trim());
            // The scheme must be https, compared ignoring case; the host is lowercased first, so
            // an uppercase host in the input still matches.
            if ("https".equalsIgnoreCase(parsed.getProtocol()) && allowedHosts.contains(parsed.getHost().toLowerCase())) {
                return parsed.toString();
            }
        } catch (Exception ignored) {
            // Intentional suppression for non-standard or corrupt URL formats.
        }
        // Reached for unparseable input and for any disallowed scheme or host.
        return "";
    }

    /** Loads artwork asynchronously with LRU memory caching. */
    public final void loadArtwork(String cacheKey, String rawUrl, androidx.media3.exoplayer.hls.a_2 callback) {
        String safeUrl = sanitizeImageUrl(rawUrl);
        // A rejected URL reaches the callback as null without touching the cache or the executor.
        if (safeUrl.isEmpty()) {
            callback.d(null);
            return;
        }

        // The caller's key is tried first and then the sanitized URL, so a bitmap held under
        // either key counts as a hit.
        Bitmap memory = (Bitmap) cache.get(cacheKey);
        if (memory == null) {
            memory = (Bitmap) cache.get(safeUrl);
        }
        if (memory != null) {
            callback.d(memory);
            return;
        }

        // On a miss the work runs on the pool, so loadArtwork returns before any download starts.
        androidx.media3.exoplayer.audio.i_2 task = new androidx.media3.exoplayer.audio.i_2(this, safeUrl, cacheKey, callback, 2);
        executor.execute(task);
    }

    /**
     * Downloads an image from an allowed HTTPS URL and decodes it downsampled to at most
     * 960x540; returns null on any failure.
     */
    public static Bitmap fetchBitmap(String rawUrl) {
        String safeUrl = sanitizeImageUrl(rawUrl);
        if (safeUrl.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(safeUrl).openConnection();
            // A connect or read timeout throws, and the catch below turns it into a null result.
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(6000);
            conn.setRequestProperty("Accept", "image/*");
            conn.setRequestProperty("User-Agent", "SubtitlePlayer-TV/1.0.291-tv (+https://subtitle-player.example)");

            // Any status other than 200 yields null without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }

            // Safely reads the entire response stream up to 5MB hard memory safety ceiling.
            byte[] bytes = readLimited(conn.getInputStream(), 5 * 1024 * 1024);

            // First pass decodes only the dimensions into bounds, allocating no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);

            final int MAX_WIDTH = 960;
            final int MAX_HEIGHT = 540;
            int sampleSize = 1;
            // Doubles until both halved sides fit: 1920x1080 stops at 2 (960x540); 4000x3000 goes
            // 2 (2000), 4 (1000), then 8 (500x375).
            while (bounds.outWidth / sampleSize > MAX_WIDTH || bounds.outHeight / sampleSize > MAX_HEIGHT) {
                sampleSize *= 2;
            }

            BitmapFactory.Options actual = new BitmapFactory.Options();
            actual.inSampleSize = sampleSize;
            actual.inPreferredConfig = Bitmap.Config.RGB_565; // Two bytes per pixel, ideal for thumbnails.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, actual);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path once a connection object exists, including early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Closes the input when done; a total of exactly maxBytes is accepted, one byte more throws
     * IllegalStateException, which fetchBitmap's catch turns into null.
     */
    public static byte[] readLimited(InputStream input, int maxBytes) throws IOException {
        try (InputStream closeable = input; ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[16384];
            int total = 0;
            int read;
            while ((read = closeable.read(chunk)) >= 0) {
                total += read;
                if (total > maxBytes) {
                    throw new IllegalStateException("ARTWORK_TOO_LARGE");
                }
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        }
    }
}
