/*
 * Turns an ACTION_VIEW intent or a URL string into an immutable playback description: URI,
 * readable title, SHA-256 cache key, MIME type, start position, subtitle tracks and return flags.
 * Both factories first gate the URI through isSupportedUri, which relies on isPrivateHost so that
 * plain http reaches only local or private-network hosts. fromUrl goes further through isPlayable.
 * Titles go through displayName, which uses the four patterns to reshape release-style file names.
 * Cache keys come from buildCacheKey or a supplied local media key, hashed by sha256Hex.
 * withStartPosition returns a changed copy, since every field is final.
 */
package app.tv2;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.CommonHelpers;

public final class MediaSource2 {
    /**
     * Finds 2-3 letter tokens bounded by the string's ends or by '-', '_' or '.'. The lookahead
     * leaves the trailing separator unconsumed, so the next token can still start at it; in
     * "movie.en.forced" only "en" matches.
     */
    public static final Pattern LANGUAGE_PATTERN =
            Pattern.compile("(?:^|[-_.])([a-z]{2,3})(?=[-_.]|$)", Pattern.CASE_INSENSITIVE);
    /**
     * Season takes 1-2 digits and episode 1-3, case-insensitive, as whole words, so "S1E5" and
     * "s01e105" both match.
     */
    public static final Pattern SERIES_EPISODE_PATTERN =
            Pattern.compile("(?i)\\bS(\\d{1,2})E(\\d{1,3})\\b");
    /**
     * An episode word (cap, capitulo/capítulo, episodio, episode, ep) then optional separators and
     * 1-4 digits, captured in group 1.
     */
    public static final Pattern EPISODE_PATTERN =
            Pattern.compile("(?i)\\b(?:cap(?:itulo|ítulo)?|episodio|episode|ep)[ ._-]*(\\d{1,4})\\b");
    /**
     * Resolution, source, codec, audio and language tags; the first match in a cleaned name marks
     * where the readable title ends.
     */
    public static final Pattern QUALITY_PATTERN = Pattern.compile(
            "(?i)\\b(?:2160p|1080p|720p|480p|web[- ]?dl|webrip|bluray|brrip|hdrip|hdtv|x26[45]|h26[45]|av1|hevc|aac|ac3|eac3|dts|ita|eng|spa|latino|multi|subs?)\\b"
    );

    public final Uri uri;
    public final String title;
    public final String cacheKey;
    public final String mimeType;
    public final List<SubtitleTrack> subtitles;
    /**
     * Never negative, because the constructor clamps it to zero.
     */
    public final long startPositionMs;
    /**
     * Set when the intent carried a position extra at all, so an explicit 0 can be told apart from
     * no position.
     */
    public final boolean hasStartPosition;
    public final boolean fromStart;
    public final boolean returnResult;
    public final boolean returnToLanding;

    /**
     * Stores the subtitle list reference as given. Every other value is kept unchanged except a
     * negative start position, which becomes 0.
     */
    public MediaSource2(
            Uri uri,
            String title,
            String cacheKey,
            String mimeType,
            List<SubtitleTrack> subtitles,
            long startPositionMs,
            boolean hasStartPosition,
            boolean fromStart,
            boolean returnResult,
            boolean returnToLanding
    ) {
        this.uri = uri;
        this.title = title;
        this.cacheKey = cacheKey;
        this.mimeType = mimeType;
        this.subtitles = subtitles;
        this.startPositionMs = Math.max(0L, startPositionMs);
        this.hasStartPosition = hasStartPosition;
        this.fromStart = fromStart;
        this.returnResult = returnResult;
        this.returnToLanding = returnToLanding;
    }

    /**
     * Returns null for a null intent, a non-VIEW action, or a missing or unsupported data URI;
     * otherwise every other input falls back to a default rather than failing.
     */
    public static MediaSource2 fromIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) return null;
        Uri uri = intent.getData();
        if (uri == null || !isSupportedUri(uri)) return null;
        // Checked in order, and the first non-blank candidate wins; the literal at the end ensures
        // a value even when the URI has no path segment.
        String[] titleCandidates = {intent.getStringExtra("title"), intent.getStringExtra(Intent.EXTRA_TITLE),
                uri.getLastPathSegment(), "External video"};
        String rawTitle = "External video";
        for (String candidate : titleCandidates) {
            if (candidate != null && !candidate.trim().isEmpty()) {
                rawTitle = candidate.trim();
                break;
            }
        }
        String title = displayName(rawTitle);
        boolean fromStart = intent.getBooleanExtra("from_start", false) || intent.getBooleanExtra("fromStart", false);
        // Tests only that a key is present: "startfrom"="abc" still sets the flag, while the
        // position falls back to the "position" value or 0.
        boolean hasStartPosition = intent.hasExtra("startfrom") || intent.hasExtra("position");
        // "startfrom" takes precedence; the "position" value serves only as its default.
        long startPositionMs = readLongExtra(intent, "startfrom", readLongExtra(intent, "position", 0L));
        String rawLocalMediaKey = intent.getStringExtra("dualsub_local_media_key");
        String localMediaKey = (rawLocalMediaKey == null ? "" : rawLocalMediaKey).trim();
        // A well-formed local media key of 4-96 characters keys the cache by that key plus a
        // prefix, independent of the URI. Any other or missing key hashes the URI itself.
        String cacheKey = localMediaKey.matches("[A-Za-z0-9_-]{4,96}")
                ? sha256Hex("dualsub-local:" + localMediaKey)
                : buildCacheKey(uri);
        String mimeType = TvSettingsHelper.normalizeMimeType(intent.getType());
        BaseBundle extras = intent.getExtras();
        List<SubtitleTrack> subtitles;
        if (extras == null || extras.isEmpty()) {
            subtitles = Collections.emptyList();
        } else {
            // All seven keys feed one list in this order; duplicates are kept, and values may be
            // strings, Uris, arrays or iterables.
            ArrayList<Uri> subtitleUris = new ArrayList<>();
            collectUris(extras.get("subs"), subtitleUris);
            collectUris(extras.get("subtitles"), subtitleUris);
            collectUris(extras.get("subtitle"), subtitleUris);
            collectUris(extras.get("subtitle_uri"), subtitleUris);
            collectUris(extras.get("subtitle_url"), subtitleUris);
            collectUris(extras.get("subtitles_location"), subtitleUris);
            collectUris(extras.get("subtitles_locations"), subtitleUris);
            if (subtitleUris.isEmpty()) {
                subtitles = Collections.emptyList();
            } else {
                ArrayList<SubtitleTrack> parsed = new ArrayList<>();
                for (Uri subtitleUri : subtitleUris) {
                    // Subtitle URIs failing the same scheme and host check as the video are
                    // dropped without notice.
                    if (isSupportedUri(subtitleUri)) {
                        String path = subtitleUri.getPath();
                        String language = "";
                        if (path != null && !path.trim().isEmpty()) {
                            // The last 2-3 letter token of the file name is taken as a language code.
                            String fileName = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
                            // extension > 0 keeps a leading dot, so a name such as ".en" stays
                            // whole and still yields "en".
                            int extension = fileName.lastIndexOf('.');
                            fileName = extension > 0 ? fileName.substring(0, extension) : fileName;
                            Matcher languageMatcher = LANGUAGE_PATTERN.matcher(fileName);
                            String code = "";
                            while (languageMatcher.find()) code = languageMatcher.group(1).toLowerCase(Locale.ROOT);
                            if (!code.isEmpty()) {
                                // A code is kept only if Locale gives it an English name other
                                // than the code itself, which filters out tokens that are not
                                // language codes.
                                String englishLanguage = Locale.forLanguageTag(code)
                                        .getDisplayLanguage(Locale.ENGLISH);
                                if (englishLanguage != null && !englishLanguage.trim().isEmpty()
                                        && !englishLanguage.equalsIgnoreCase(code)) {
                                    language = code;
                                }
                            }
                        }
                        // The label is shown in the device language; when no name is available it
                        // falls back to the upper-cased code, or stays empty.
                        String label = language.isEmpty() ? "" : Locale.forLanguageTag(language)
                                .getDisplayLanguage(Locale.getDefault());
                        if (label == null || label.trim().isEmpty()) {
                            label = language.isEmpty() ? "" : language.toUpperCase(Locale.ROOT);
                        }
                        String subtitlePath = subtitleUri.getPath();
                        String lowerPath = (subtitlePath == null ? "" : subtitlePath).toLowerCase(Locale.ROOT);
                        // The MIME type is chosen by extension alone; ".srt", unknown extensions
                        // and a missing path all fall through to SubRip.
                        String subtitleMime = lowerPath.endsWith(".vtt")
                                ? "text/vtt"
                                : (lowerPath.endsWith(".ass") || lowerPath.endsWith(".ssa"))
                                ? "text/x-ssa"
                                : (lowerPath.endsWith(".ttml") || lowerPath.endsWith(".xml"))
                                ? "application/ttml+xml"
                                : "application/x-subrip";
                        parsed.add(new SubtitleTrack(subtitleUri, subtitleMime, language, label));
                    }
                }
                subtitles = Collections.unmodifiableList(parsed);
            }
        }
        return new MediaSource2(
                uri,
                title,
                cacheKey,
                mimeType,
                subtitles,
                startPositionMs,
                hasStartPosition,
                fromStart,
                intent.getBooleanExtra("return_result", false),
                intent.getBooleanExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", false)
        );
    }

    /**
     * A null URL parses as an empty URI, which isPlayable rejects, so the result is null. Accepted
     * URLs get no subtitles, no start position, and returnToLanding set to true.
     */
    public static MediaSource2 fromUrl(String url, String title, String mimeType) {
        Uri uri = Uri.parse(url == null ? "" : url);
        if (!isPlayable(uri)) return null;
        return new MediaSource2(
                uri,
                displayName(title),
                buildCacheKey(uri),
                TvSettingsHelper.normalizeMimeType(mimeType),
                Collections.emptyList(),
                0L,
                false,
                false,
                false,
                true
        );
    }

    /**
     * Recursively flattens nested arrays and iterables. Blank strings and values of any other type
     * are skipped; URIs are added without any scheme check.
     */
    public static void collectUris(Object value, ArrayList<Uri> output) {
        if (value == null) return;
        if (value instanceof Uri) {
            output.add((Uri) value);
        } else if (value instanceof String) {
            String text = ((String) value).trim();
            if (!text.isEmpty()) output.add(Uri.parse(text));
        } else if (value instanceof Iterable<?>) {
            for (Object item : (Iterable<?>) value) collectUris(item, output);
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) collectUris(item, output);
        }
    }

    /**
     * Expects a non-null uri. The scheme is compared case-insensitively, and a missing scheme
     * fails every branch.
     */
    public static boolean isSupportedUri(Uri uri) {
        if (TvYouTubeSupport.isYouTubeUrl(uri.toString())) return false;
        String rawScheme = uri.getScheme();
        String scheme = (rawScheme == null ? "" : rawScheme).toLowerCase(Locale.ROOT);
        // Plain http is only allowed towards local or private-network hosts.
        return "https".equals(scheme)
                || "content".equals(scheme)
                || "file".equals(scheme)
                || ("http".equals(scheme) && isPrivateHost(uri.getHost()));
    }

    /**
     * Needs no DNS lookup. It accepts localhost-style names, IPv6 literals (bracketed or not, with
     * an optional zone) and dotted-quad IPv4, and returns false for anything else.
     */
    public static boolean isPrivateHost(String rawHost) {
        String host = (rawHost == null ? "" : rawHost).trim().toLowerCase(Locale.ROOT);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        if (host.isEmpty()) return false;
        // Names with no colon are matched by suffix, so "tv.local" and "a.localhost" count as
        // private.
        if (host.indexOf(':') < 0
                && ("localhost".equals(host) || host.endsWith(".localhost") || host.endsWith(".local"))) {
            return true;
        }
        if (host.indexOf(':') >= 0) {
            // A zone suffix such as "%wlan0" must be 1-64 safe characters; it is then removed
            // before the address is parsed.
            int zone = host.indexOf('%');
            if (zone >= 0) {
                if (!host.substring(zone + 1).matches("[a-z0-9_.-]{1,64}")) return false;
                host = host.substring(0, zone);
            }
            // Only hex digits, colons and dots reach getByName, so the call parses a literal and
            // never resolves a name.
            if (!host.matches("[0-9a-f:.]+")) return false;
            try {
                InetAddress address = InetAddress.getByName(host);
                byte[] bytes = address.getAddress();
                if (bytes.length == 4) return isPrivateHost(address.getHostAddress());
                if (bytes.length == 16) {
                    // fc00::/7 covers unique local addresses.
                    return address.isLoopbackAddress()
                            || address.isLinkLocalAddress()
                            || (bytes[0] & 0xfe) == 0xfc;
                }
            } catch (UnknownHostException ignored) {
                // An unparsable literal is not treated as private.
            }
            return false;
        }
        // Needs exactly four numeric parts of 0-255; anything non-numeric throws
        // NumberFormatException and yields false.
        String[] parts = host.split("\\.");
        if (parts.length != 4) return false;
        int[] values = new int[4];
        try {
            for (int index = 0; index < parts.length; index++) {
                values[index] = Integer.parseInt(parts[index]);
                if (values[index] < 0 || values[index] > 255) return false;
            }
        } catch (NumberFormatException exception) {
            return false;
        }
        return values[0] == 10
                || values[0] == 127
                || (values[0] == 169 && values[1] == 254)
                || (values[0] == 172 && values[1] >= 16 && values[1] <= 31)
                || (values[0] == 192 && values[1] == 168);
    }

    /**
     * Stricter than isSupportedUri: content needs an authority, file needs an absolute path, and
     * https also needs a private host, so an https URL to a public host fails here.
     */
    public static boolean isPlayable(Uri uri) {
        if (!isSupportedUri(uri)) return false;
        String rawScheme = uri.getScheme();
        String scheme = (rawScheme == null ? "" : rawScheme).toLowerCase(Locale.ROOT);
        String authority = uri.getAuthority();
        return ("content".equals(scheme) && !(authority == null ? "" : authority).isEmpty())
                || ("file".equals(scheme) && uri.getPath() != null && uri.getPath().startsWith("/"))
                || (("http".equals(scheme) || "https".equals(scheme)) && isPrivateHost(uri.getHost()));
    }

    /**
     * Numbers and numeric strings are clamped to at least 0 ("-5" gives 0). A missing key, an
     * unparsable string or any other type returns defaultValue.
     */
    public static long readLongExtra(Intent intent, String key, long defaultValue) {
        if (!intent.hasExtra(key)) return defaultValue;
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        if (value instanceof Number) return Math.max(0L, ((Number) value).longValue());
        if (value instanceof String) {
            try {
                return Math.max(0L, Long.parseLong((String) value));
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Percent-decodes the name (URLDecoder also turns '+' into a space) and drops a video
     * extension. It then tries the season/episode form, then the episode-word form, then cuts at a
     * quality tag. Example: "the.show.S1E5.1080p.mkv" gives "the show - S01E05".
     */
    public static String displayName(String value) {
        String decoded;
        try {
            decoded = URLDecoder.decode(value == null ? "" : value, StandardCharsets.UTF_8.name()).trim();
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            // A malformed escape such as a lone '%' keeps the raw text instead.
            decoded = (value == null ? "" : value).trim();
        }
        if (decoded.isEmpty()) return "External video";
        String cleaned = decoded.replaceFirst("(?i)\\.(mkv|mp4|avi|mov|m4v|webm|ts)$", "");
        // Recorded before separators become spaces; it decides only whether words are capitalized
        // at the end.
        boolean releaseName = cleaned.indexOf('.') >= 0 || cleaned.indexOf('_') >= 0;
        cleaned = cleaned.replace('.', ' ')
                .replace('_', ' ')
                .replace('[', ' ')
                .replace(']', ' ')
                .replaceAll("\\s+", " ")
                .trim();
        Matcher seasonEpisodeMatcher = SERIES_EPISODE_PATTERN.matcher(cleaned);
        if (seasonEpisodeMatcher.find()) {
            String series = stripQualityTags(cleaned.substring(0, seasonEpisodeMatcher.start()));
            int season = Integer.parseInt(seasonEpisodeMatcher.group(1));
            int episode = Integer.parseInt(seasonEpisodeMatcher.group(2));
            // A name that starts directly with the code, such as "S02E03", gives "Episode -
            // S02E03".
            if (series.isEmpty()) series = "Episode";
            return series + " - S" + String.format(Locale.ROOT, "%02d", season)
                    + "E" + String.format(Locale.ROOT, "%02d", episode);
        }
        Matcher episodeMatcher = EPISODE_PATTERN.matcher(cleaned);
        if (episodeMatcher.find()) {
            String series = stripQualityTags(cleaned.substring(0, episodeMatcher.start()));
            String digits = episodeMatcher.group(1);
            // Three or four digits are read as season and episode (e.g. 102 -> S01E02).
            String code;
            // "Serie cap 102" gives "Serie - S01E02", and "ep 1012" gives S10E12. One or two
            // digits give "Cap. 7" for "ep 07", since parseInt drops the leading zero.
            if (digits.length() == 3) {
                code = "S0" + digits.charAt(0) + "E" + digits.substring(1);
            } else if (digits.length() == 4) {
                code = "S" + digits.substring(0, 2) + "E" + digits.substring(2);
            } else {
                code = "Cap. " + Integer.parseInt(digits);
            }
            if (series.isEmpty()) series = "Episode";
            return CommonHelpers.appendThree(new StringBuilder(), series, " - ", code);
        }
        Matcher qualityMatcher = QUALITY_PATTERN.matcher(cleaned);
        // start() > 0 stops a name that begins with a tag, such as "1080p demo", from being cut to
        // nothing.
        if (qualityMatcher.find() && qualityMatcher.start() > 0) {
            cleaned = cleaned.substring(0, qualityMatcher.start()).trim();
        }
        cleaned = cleaned.replaceAll("[-\\s]+$", "").replaceAll("\\s+", " ").trim();
        if (cleaned.isEmpty()) return "External video";
        // Names that had no '.' or '_' keep their casing exactly.
        if (!releaseName) return cleaned;
        StringBuilder result = new StringBuilder(cleaned.length());
        // Upper-cases only the first letter of each word: "my.movie.2160p" gives "my movie", then
        // "My Movie".
        for (String word : cleaned.split(" ")) {
            if (word.isEmpty()) continue;
            if (result.length() > 0) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) result.append(word.substring(1));
        }
        return result.toString();
    }

    /**
     * Cuts at the first quality tag, then removes trailing hyphens and spaces, so the prefix "Show
     * - " becomes "Show".
     */
    public static String stripQualityTags(String value) {
        Matcher matcher = QUALITY_PATTERN.matcher(value);
        String clean = matcher.find() ? value.substring(0, matcher.start()) : value;
        return clean.replaceAll("[-\\s]+$", "").replaceAll("\\s+", " ").trim();
    }

    /**
     * Content and file URIs hash their full string. Other URIs hash scheme, host, port (when
     * given) and path plus sorted, non-sensitive query pairs, with no user info or fragment.
     * Example: "?b=2&Token=x&a=1" contributes "?a=1&b=2".
     */
    public static String buildCacheKey(Uri uri) {
        String rawScheme = uri.getScheme();
        String scheme = (rawScheme == null ? "" : rawScheme).toLowerCase(Locale.ROOT);
        String rawHost = uri.getHost();
        String host = (rawHost == null ? "" : rawHost).toLowerCase(Locale.ROOT);
        int port = uri.getPort();
        String rawPath = uri.getPath();
        String path = rawPath == null ? "" : rawPath;
        String stableText;
        if ("content".equals(scheme) || "file".equals(scheme)) {
            stableText = uri.toString();
        } else {
            StringBuilder stableBuilder = new StringBuilder()
                    .append(scheme)
                    .append("://")
                    .append(host)
                    .append(port >= 0 ? ":" + port : "")
                    .append(path);
            // Query parameters are sorted and credential-like ones left out, so the key stays stable.
            TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            try {
                names.addAll(uri.getQueryParameterNames());
                boolean first = true;
                for (String name : names) {
                    if (isSensitiveQueryParam(name)) continue;
                    List<String> values = new ArrayList<>(uri.getQueryParameters(name));
                    Collections.sort(values);
                    for (String value : values) {
                        stableBuilder.append(first ? '?' : '&').append(name.toLowerCase(Locale.ROOT))
                                .append('=').append(value);
                        first = false;
                    }
                }
            } catch (UnsupportedOperationException ignored) {
                // Opaque URIs expose no query parameters.
            }
            stableText = stableBuilder.toString();
        }
        return sha256Hex(stableText);
    }

    /**
     * Returns 64 lowercase hex characters. If the digest fails, it returns the shorter hex of
     * String.hashCode.
     */
    public static String sha256Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte item : digest) hex.append(String.format(Locale.ROOT, "%02x", item));
            return hex.toString();
        } catch (Exception ignored) {
            return Integer.toHexString(value.hashCode());
        }
    }

    /**
     * Matches exact names case-insensitively, plus any name with the "x-amz-" or "x-goog-" prefix;
     * a null name counts as not sensitive.
     */
    public static boolean isSensitiveQueryParam(String name) {
        String lower = (name == null ? "" : name).toLowerCase(Locale.ROOT);
        return lower.equals("token")
                || lower.equals("access_token")
                || lower.equals("auth")
                || lower.equals("authorization")
                || lower.equals("signature")
                || lower.equals("sig")
                || lower.equals("expires")
                || lower.equals("expiry")
                || lower.equals("exp")
                || lower.equals("policy")
                || lower.equals("key")
                || lower.equals("api_key")
                || lower.equals("apikey")
                || lower.equals("credential")
                || lower.equals("session")
                || lower.equals("session_id")
                || lower.equals("hdnea")
                || lower.equals("hdntl")
                || lower.startsWith("x-amz-")
                || lower.startsWith("x-goog-");
    }

    // Loopback server on port 11470 or 12470 with a 40- or 64-hex-digit first path segment.
    public final boolean isLocalStreamUrl() {
        // Both the bare and bracketed "::1" forms are compared, because getHost may keep the
        // brackets. getPort is -1 without an explicit port, so the port must appear in the URI,
        // and the path needs a '/' after the hash segment.
        String rawHost = uri.getHost();
        String host = (rawHost == null ? "" : rawHost).toLowerCase(Locale.ROOT);
        String rawPath = uri.getPath();
        String path = rawPath != null ? rawPath : "";
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && ("localhost".equals(host) || "127.0.0.1".equals(host)
                || "::1".equals(host) || "[::1]".equals(host))
                && (uri.getPort() == 11470 || uri.getPort() == 12470)
                && path.matches("(?i)/(?:[a-f0-9]{40}|[a-f0-9]{64})/.*");
    }

    /**
     * Marks the position as explicit and clears fromStart, while sharing the other fields with
     * this instance.
     */
    public final MediaSource2 withStartPosition(long positionMs) {
        return new MediaSource2(
                uri, title, cacheKey, mimeType, subtitles,
                Math.max(0L, positionMs), true, false, returnResult, returnToLanding
        );
    }
}
