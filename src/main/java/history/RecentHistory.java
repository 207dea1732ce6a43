/*
 * Loads the stored list once in the constructor, keeps it in memory in items, and writes the whole
 * list back after each change. Every mutating method is synchronized on the instance and ends in
 * save(), which sorts, trims to MAX_ENTRIES and serialises each entry as a JSON object. Readers
 * get a copy through entries(), or one entry through find().
 */
package history;

import android.content.Context;
import android.content.SharedPreferences;

import app.tv2.HistoryEntry;
import app.tv2.LongKeyExtractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The recently played local videos, newest first, kept in the app's preferences as a JSON list.
 */
public final class RecentHistory {
    /** The same number of entries as a phone sync brings. */
    public static final int MAX_ENTRIES = 12;
    public final SharedPreferences prefs;
    /**
     * Sorted and at most MAX_ENTRIES long after construction and after each mutating method,
     * because each of those ends in sortAndTrim.
     */
    public final ArrayList<HistoryEntry> items = new ArrayList<>();

    public RecentHistory(Context context) {
        prefs = context.getSharedPreferences("tv_local_history", Context.MODE_PRIVATE);
        JSONArray stored;
        try {
            // A missing key falls back to "[]", and stored text that is not a JSON array throws
            // and is replaced by an empty array, so a corrupt preference starts with an empty
            // history instead of failing.
            stored = new JSONArray(prefs.getString("entries", "[]"));
        } catch (JSONException e) {
            stored = new JSONArray();
        }
        for (int i = 0; i < stored.length(); i++) {
            // optJSONObject gives null for an element that is not an object; any element for which
            // fromJson returns null is skipped.
            HistoryEntry entry = HistoryEntry.fromJson(stored.optJSONObject(i));
            if (entry != null) items.add(entry);
        }
        // This only trims in memory; the stored text is rewritten at the next save.
        sortAndTrim();
    }

    /** Null counts as empty. The result is trimmed and at most max characters long. */
    public static String truncate(int max, String value) {
        String trimmed = value == null ? "" : value.trim();
        // Example: max 5 and "  hello world " trim to "hello world" (11 characters), which is cut
        // to "hello"; max 0 gives an empty string, and a negative max makes substring throw.
        return trimmed.length() <= max ? trimmed : trimmed.substring(0, max);
    }

    /** The entry whose history key or media key equals key, or null. */
    public final synchronized HistoryEntry find(String key) {
        // A null or empty key matches nothing.
        if (key == null || key.isEmpty()) return null;
        for (HistoryEntry entry : items) {
            if (key.equals(entry.historyKey) || key.equals(entry.playbackMediaKey)) return entry;
        }
        return null;
    }

    public final synchronized ArrayList<HistoryEntry> entries() {
        // A copy of the list, so callers may iterate or change it without holding the lock; the
        // HistoryEntry objects themselves are shared.
        return new ArrayList<>(items);
    }

    /** Adds the entry, or replaces the one with the same history key. */
    public final synchronized void record(HistoryEntry entry) {
        // Removing first keeps history keys unique. The new entry then takes its place by sort
        // order, so on a full list it is dropped at once if it sorts last.
        removeKey(entry.historyKey);
        items.add(entry);
        save();
    }

    public final synchronized void remove(String historyKey) {
        // Saves only when something was removed, so removing an unknown key writes nothing.
        if (removeKey(historyKey)) save();
    }

    public final synchronized void replaceAll(List<HistoryEntry> entries) {
        // No duplicate check here: entries with the same history key all stay, and save() trims
        // the combined list to MAX_ENTRIES.
        items.clear();
        items.addAll(entries);
        save();
    }

    private boolean removeKey(String historyKey) {
        // Removes every entry with that key; because equals is called on the stored entry's key, a
        // null argument matches none.
        return items.removeIf(entry -> entry.historyKey.equals(historyKey));
    }

    private void sortAndTrim() {
        // Descending by the long that LongKeyExtractor(0) yields; List.sort is stable, so entries
        // with equal keys keep their relative order.
        items.sort(Comparator.comparingLong(new LongKeyExtractor(0)).reversed());
        while (items.size() > MAX_ENTRIES) items.remove(items.size() - 1);
    }

    private void save() {
        sortAndTrim();
        JSONArray array = new JSONArray();
        try {
            for (HistoryEntry entry : items) {
                // The constructor passes these objects to HistoryEntry.fromJson, so the key names
                // written here, such as updatedAt for updatedAtMs, decide what is read back on the
                // next start; playbackRate is widened to double for put.
                array.put(new JSONObject()
                        .put("historyKey", entry.historyKey)
                        .put("playbackMediaKey", entry.playbackMediaKey)
                        .put("title", entry.title)
                        .put("uri", entry.uri)
                        .put("mimeType", entry.mimeType)
                        .put("origin", entry.origin)
                        .put("positionMs", entry.positionMs)
                        .put("durationMs", entry.durationMs)
                        .put("updatedAt", entry.updatedAtMs)
                        .put("sourceLanguage", entry.sourceLanguage)
                        .put("targetLanguage", entry.targetLanguage)
                        .put("selectedAudioTrackIndex", entry.audioTrackIndex)
                        .put("selectedSubtitleTrackIndex", entry.subtitleTrackIndex)
                        .put("autoPauseEnabled", entry.autoPauseEnabled)
                        .put("sourceVisible", entry.sourceVisible)
                        .put("translationVisible", entry.translationVisible)
                        .put("playbackRate", (double) entry.playbackRate));
            }
        } catch (JSONException e) {
            // JSONObject.put throws for a non-finite double such as a NaN playbackRate. It is
            // rethrown unchecked, nothing is written, and items keeps the change already made in
            // memory.
            throw new IllegalStateException(e);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting whether the write succeeded.
        prefs.edit().putString("entries", array.toString()).apply();
    }
}
