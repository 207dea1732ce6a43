/*
 * Downloads WebVTT text over HTTPS and turns it into time-ordered cues. fetch only opens a
 * connection when PinStore supplies a TLS config for the URL, and it returns the raw text. parse
 * reads that text into SubtitleCue objects, using parseTimestamp for each timing line. The
 * constructor then wraps the parsed list read-only.
 */
package app.tv2;

import android.net.Uri;
import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public final class VttParser {
    /**
     * Hours are optional and milliseconds may follow ',' or '.'; cue settings after the end time
     * are accepted and ignored.
     */
    public static final Pattern CUE_TIMING_PATTERN = Pattern.compile(
            "^\\s*((?:\\d{1,2}:)?\\d{2}:\\d{2}[.,]\\d{3})\\s+-->\\s+((?:\\d{1,2}:)?\\d{2}:\\d{2}[.,]\\d{3}).*$"
    );

    /**
     * A read-only view of the list given to the constructor; the list itself is not copied.
     */
    public final List<SubtitleCue> cues;

    public VttParser(ArrayList<SubtitleCue> parsedCues) {
        cues = Collections.unmodifiableList(parsedCues);
    }

    /**
     * Strips the BOM and normalizes line endings, then scans for timing lines, so headers and cue
     * identifiers are skipped. Cue markup is removed through Html.fromHtml. Cues whose end is not
     * after their start, or whose text is empty, are dropped.
     */
    public static ArrayList<SubtitleCue> parse(String rawText) {
        String text = rawText
                .replace("\uFEFF", "")
                .replace("\r\n", "\n")
                .replace('\r', '\n');
        String[] lines = text.split("\n", -1);
        ArrayList<SubtitleCue> parsedCues = new ArrayList<>();
        for (int index = 0; index < lines.length; index++) {
            Matcher matcher = CUE_TIMING_PATTERN.matcher(lines[index]);
            if (!matcher.matches()) continue;

            long startMs = parseTimestamp(matcher.group(1));
            long endMs = parseTimestamp(matcher.group(2));
            // SubtitleCue text runs until the next blank line.
            StringBuilder cueText = new StringBuilder();
            // The text lines are consumed by advancing index, so a timing line that follows text
            // without a blank line is read as text.
            while (index + 1 < lines.length && !lines[index + 1].trim().isEmpty()) {
                index++;
                if (cueText.length() > 0) cueText.append(' ');
                cueText.append(lines[index].trim());
            }
            String cleanedCueText = Html.fromHtml(cueText.toString(), Html.FROM_HTML_MODE_LEGACY)
                    .toString()
                    .replaceAll("\\s+", " ")
                    .trim();
            if (endMs > startMs && !cleanedCueText.isEmpty()) {
                parsedCues.add(new SubtitleCue(startMs, endMs, cleanedCueText));
            }
        }

        // List.sort is stable, so cues with equal start times keep their order from the file.
        parsedCues.sort(Comparator.comparingLong(cue -> cue.startMs));
        return parsedCues;
    }

    /**
     * Fails unless the URL is https and PinStore has a config for it. Redirects are not followed,
     * and any status outside 2xx throws IllegalStateException rather than IOException.
     */
    public static String fetch(String urlText) throws IOException {
        TlsClientConfig tlsConfig = PinStore.configFor(Uri.parse(urlText));
        if (tlsConfig == null || !"https".equals(Uri.parse(urlText).getScheme())) {
            throw new IOException("Paired TLS pin required");
        }
        HttpsURLConnection connection = (HttpsURLConnection) new URL(urlText).openConnection();
        connection.setSSLSocketFactory(tlsConfig.socketFactory);
        connection.setHostnameVerifier(new HostMatcher(0, tlsConfig));
        connection.setInstanceFollowRedirects(false);
        try {
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3));
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(6));
            connection.setRequestProperty("Accept", "text/vtt,text/plain;q=0.8");
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IllegalStateException("HTTP_" + status);
            }
            try (InputStream input = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                StringBuilder raw = new StringBuilder();
                char[] buffer = new char[8192];
                int read;
                while ((read = reader.read(buffer)) >= 0) {
                    raw.append(buffer, 0, read);
                    // The check runs after each append, so the text can exceed 8388608 characters
                    // by up to one buffer before the exception is thrown.
                    if (raw.length() > 8388608) throw new IllegalStateException("VTT_TOO_LARGE");
                }
                return raw.toString();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Splits the timestamp into two or three fields: "01:02:03.456" gives 3723456 ms, and
     * "02:03,500" gives 123500 ms.
     */
    public static long parseTimestamp(String timestamp) {
        String[] parts = timestamp.replace(',', '.').split(":");
        double seconds = Double.parseDouble(parts[parts.length - 1]);
        long minutes = Long.parseLong(parts[parts.length - 2]);
        long hours = parts.length == 3 ? Long.parseLong(parts[0]) : 0L;
        return Math.max(0L, Math.round(((hours * 3600.0) + (minutes * 60.0) + seconds) * 1000.0));
    }
}
