/*
 * Validates and normalises a movie or series reference and turns it into a detail deep link. parse
 * sanitises each input, lower-cases the type, id and extra, and returns null unless the type is
 * movie or series with an id of tt plus 5 to 12 digits. Movies need an extra equal to the id, and
 * an empty extra is filled with the id. Series need an extra of the form id:season:episode with
 * the same id. toStremioUri joins the validated fields into the link.
 */
package app.tv2;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StremioItemId {

    public static final Pattern PATTERN_IMDB_ID = Pattern.compile("^tt\\d{5,12}$");
    /**
     * Group 1 must equal the series id; the two numeric groups take 1 to 4 digits each, as in
     * tt0123456:2:10.
     */
    public static final Pattern PATTERN_EPISODE_ID = Pattern.compile("^(tt\\d{5,12}):(\\d{1,4}):(\\d{1,4})$");

    public final String type;
    public final String id;
    public final String extra;
    public final String name;

    public StremioItemId(String type, String id, String extra, String name) {
        this.type = type;
        this.id = id;
        this.extra = extra;
        this.name = name;
    }

    public final String toStremioUri() {
        return "stremio:///detail/" + type + "/" + id + "/" + extra;
    }

    public static StremioItemId parse(String type, String id, String extra, String name) {
        // Lower-casing lets a "TT" prefix or a "Movie" type pass the checks below.
        String normalizedType = sanitize(12, type).toLowerCase(Locale.ROOT);
        String normalizedId = sanitize(32, id).toLowerCase(Locale.ROOT);
        String normalizedExtra = sanitize(64, extra).toLowerCase(Locale.ROOT);

        if (!"movie".equals(normalizedType) && !"series".equals(normalizedType)) {
            return null;
        }
        if (!PATTERN_IMDB_ID.matcher(normalizedId).matches()) {
            return null;
        }
        if (normalizedExtra.isEmpty() && "movie".equals(normalizedType)) {
            normalizedExtra = normalizedId;
        }
        if ("movie".equals(normalizedType) && !normalizedId.equals(normalizedExtra)) {
            return null;
        }
        if ("series".equals(normalizedType)) {
            Matcher m = PATTERN_EPISODE_ID.matcher(normalizedExtra);
            if (!m.matches() || !normalizedId.equals(m.group(1))) {
                return null;
            }
        }
        // The name is only sanitised and length-limited; it keeps its case and may be empty.
        return new StremioItemId(normalizedType, normalizedId, normalizedExtra, sanitize(120, name));
    }

    public static String sanitize(int maxLen, String value) {
        if (value == null) {
            return "";
        }
        // Control characters are removed before trimming, then the text is cut to maxLen; with
        // maxLen 12, " series\n" becomes "series".
        String text = value.replaceAll("[\\x00-\\x1F\\x7F]", "").trim();
        return text.length() > maxLen ? text.substring(0, maxLen) : text;
    }
}
