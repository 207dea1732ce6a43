/*
 * Keeps dual-subtitle playback settings and a record of externally opened media in one private
 * SharedPreferences file. Settings getters clamp stored numbers to fixed ranges before use, and
 * opacity is snapped to quarter steps and migrated from an older boolean key on first read.
 * External media is tracked in two places: a single "last_external_*" slot, and per-hash
 * "external_history_<hash>_<field>" entries ordered by the comma-separated
 * "external_history_order" list. Lookups check the hash format, honour a slow-source flag, and
 * expire entries older than 180 days or dated in the future, deleting whatever fails, so some
 * reads also write.
 */
package app.playback

import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import app.tv2.MediaSource2
import app.tv2.StremioItemId
import app.tv2.TvYouTubeSupport
import sync.SyncOffsets
import java.util.ArrayList

class ExternalPlaybackStore(activity: ComponentActivity) {
    /**
     * Exposed as a public field to Java callers; mode 0 opens the file as private to the app.
     */
    @JvmField
    val preferences: SharedPreferences = activity.getSharedPreferences("dualsub_tv_playback", 0)

    /**
     * The stored size is clamped to 18..40 sp before rounding, so a stored 50 becomes 40 and a
     * stored 10 becomes 18; getTranslationSubtitleSize does the same but passes false instead of
     * true.
     */
    fun getSourceSubtitleSize(): Int =
        TvYouTubeSupport.nearestTextSize(
            Math.max(
                18,
                Math.min(
                    40,
                    this.preferences.getInt("youtube_source_subtitle_size_sp", 28)
                )
            ),
            true
        )

    /**
     * Only the auto-pause offset is clamped, to -2000..2000 ms with a default of -200; the
     * subtitle and translation offsets pass through unbounded with a default of 0.
     */
    fun getSyncOffsets(): SyncOffsets =
        SyncOffsets(
            this.preferences.getInt("youtube_subtitle_offset_ms", 0),
            this.preferences.getInt("youtube_translation_offset_ms", 0),
            Math.max(
                -2000,
                Math.min(
                    2000,
                    this.preferences.getInt("youtube_auto_pause_offset_ms", -200)
                )
            )
        )

    fun getTranslationSubtitleSize(): Int =
        TvYouTubeSupport.nearestTextSize(
            Math.max(
                18,
                Math.min(
                    40,
                    this.preferences.getInt("youtube_translation_subtitle_size_sp", 28)
                )
            ),
            false
        )

    /**
     * Does nothing unless the argument normalizes to a 64-character hex hash. The per-hash slow
     * flag is set, and the last-external slow flag too when the hash matches the last external
     * key, so both lookups then reject the source unless allowSlowJoin is true.
     */
    fun markSourceSlow(from: String) {
        val sharedPreferences = this.preferences
        val key = normalizeHash(from)
        if (key.isEmpty()) {
            return
        }
        val edit = sharedPreferences.edit().putBoolean(externalHistoryKey(key, "source_slow"), true)
        if (key == sharedPreferences.getString("last_external_media_key", "")) {
            edit.putBoolean("last_external_source_slow", true)
        }
        edit.apply()
    }

    /**
     * The argument is matched as given, so only an already normalized hash is removed from the
     * order list. Rewriting the order also drops malformed and duplicate entries, because
     * parseHashList filters them.
     */
    fun removeFromHistory(from: String) {
        val sharedPreferences = this.preferences
        val historyHashes = parseHashList(sharedPreferences.getString("external_history_order", ""))
        historyHashes.remove(from)
        val editor = sharedPreferences.edit()
        val joinedOrder = historyHashes.joinToString(",")
        val editorWithOrder = editor.putString("external_history_order", joinedOrder)
        // The field removals share the editor with the new order, so one apply commits both
        // together.
        clearHistoryEntry(editorWithOrder, from)
        editorWithOrder.apply()
    }

    /**
     * A stored override always wins; the argument is only a fallback. setTargetLanguage never
     * clears the override.
     */
    fun getTargetLanguage(str: String): String {
        var string = this.preferences.getString("target_language_override", null)
        if (string == null) {
            string = str
        }
        return TvYouTubeSupport.normalizeLanguageOrDefault(string)
    }

    /**
     * Values snap up to the next quarter step: -5 gives 0, 30 gives 50, 90 gives 100. Removing the
     * legacy boolean stops getSubtitleBackgroundOpacity from migrating it again.
     */
    fun setSubtitleBackgroundOpacity(i: Int) {
        val edit = this.preferences.edit()
        edit.putInt(
            "subtitle_background_opacity",
            when {
                i <= 0 -> 0
                i <= 25 -> 25
                i <= 50 -> 50
                i <= 75 -> 75
                else -> 100
            }
        ).remove("subtitle_background").apply()
    }

    fun setTargetLanguage(str: String) {
        this.preferences.edit().putString("target_language", TvYouTubeSupport.normalizeLanguageOrDefault(str)).apply()
    }

    fun setTargetLanguageOverride(str: String) {
        val normalizeLanguageTag = TvYouTubeSupport.normalizeLanguageOrDefault(str)
        this.preferences.edit().putString("target_language_override", normalizeLanguageTag).putString("target_language", normalizeLanguageTag).apply()
    }

    /**
     * Only the most recent id is remembered, so the sequence A, B, A returns true three times; a
     * blank id or an immediate repeat returns false and writes nothing.
     */
    fun markRemoteCommandApplied(id: String): Boolean {
        val sharedPreferences = this.preferences
        val str3 = id.trim()
        if (str3.isEmpty() || str3 == sharedPreferences.getString(
                "last_applied_remote_command_id",
                ""
            )
        ) {
            return false
        }
        sharedPreferences.edit().putString("last_applied_remote_command_id", str3).apply()
        return true
    }

    /**
     * Clears only the last-external slot; per-hash history entries and the order list are left as
     * they are.
     */
    fun clearLastExternal() {
        this.preferences.edit()
            .remove("last_external_uri")
            .remove("last_external_title")
            .remove("last_external_mime")
            .remove("last_external_media_key")
            .remove("last_external_created_at")
            .remove("last_external_content_type")
            .remove("last_external_meta_id")
            .remove("last_external_video_id")
            .remove("last_external_content_title")
            .remove("last_external_source_slow")
            .apply()
    }

    fun clearPendingStremio() {
        this.preferences.edit()
            .remove("pending_stremio_type")
            .remove("pending_stremio_meta_id")
            .remove("pending_stremio_video_id")
            .remove("pending_stremio_title")
            .remove("pending_stremio_position_ms")
            .remove("pending_stremio_created_at")
            .apply()
    }

    /**
     * Returns null for a malformed hash, or for a slow source unless allowSlowJoin is true.
     * Entries that are expired or inconsistent are removed as a side effect.
     */
    fun getExternalHistoryEntry(
        currentTimeMillis: Long,
        str: String,
        allowSlowJoin: Boolean
    ): MediaSource2? {
        val sharedPreferences = this.preferences
        val key = normalizeHash(str)
        if (key.isEmpty()) {
            return null
        }
        if (!allowSlowJoin && sharedPreferences.getBoolean(externalHistoryKey(key, "source_slow"), false)) {
            return null
        }
        val j = sharedPreferences.getLong(externalHistoryKey(key, "created_at"), 0L)
        if (j <= 0L) {
            // A hash with no stored timestamp falls back to the last-external slot, but only when
            // it is that slot's media key.
            return if (key == sharedPreferences.getString("last_external_media_key", "")) {
                getLastExternalEntry(currentTimeMillis, allowSlowJoin)
            } else {
                null
            }
        }
        // Entries expire after 180 days
        if (currentTimeMillis < j || currentTimeMillis - j > 15552000000L) {
            removeFromHistory(key)
            return null
        }
        val createUriFromFile = MediaSource2.fromUrl(
            sharedPreferences.getString(externalHistoryKey(key, "uri"), ""),
            sharedPreferences.getString(externalHistoryKey(key, "title"), ""),
            sharedPreferences.getString(externalHistoryKey(key, "mime"), "")
        )
        // The rebuilt source must reproduce the hash it was stored under; a URL that fails to
        // parse, or yields a different cacheKey, deletes the entry.
        return if (createUriFromFile == null || key != createUriFromFile.cacheKey) {
            removeFromHistory(key)
            null
        } else createUriFromFile
    }

    fun getExternalHistoryContent(
        currentTimeMillis: Long,
        str: String,
        allowSlowJoin: Boolean
    ): StremioItemId? {
        val sharedPreferences = this.preferences
        val str3 = normalizeHash(str)
        // Content fields are read only after the entry itself passes every check, and that check
        // may delete it.
        if (getExternalHistoryEntry(currentTimeMillis, str3, allowSlowJoin) == null) {
            return null
        }
        return StremioItemId.parse(
            sharedPreferences.getString(
                externalHistoryKey(str3, "content_type"),
                ""
            ),
            sharedPreferences.getString(externalHistoryKey(str3, "meta_id"), ""),
            sharedPreferences.getString(externalHistoryKey(str3, "video_id"), ""),
            sharedPreferences.getString(externalHistoryKey(str3, "content_title"), "")
        )
    }

    /**
     * Unlike history lookups, there is no cacheKey check here. A missing timestamp or an
     * unparsable URL wipes the whole slot, but the slow-flag rejection leaves it intact.
     */
    fun getLastExternalEntry(currentTimeMillis: Long, allowSlowJoin: Boolean): MediaSource2? {
        val sharedPreferences = this.preferences
        if (!allowSlowJoin && sharedPreferences.getBoolean("last_external_source_slow", false)) {
            return null
        }
        val j = sharedPreferences.getLong("last_external_created_at", 0L)
        if (j <= 0L) {
            clearLastExternal()
            return null
        }
        // Entries expire after 180 days
        if (currentTimeMillis < j || currentTimeMillis - j > 15552000000L) {
            clearLastExternal()
            return null
        }
        val createUriFromFile = MediaSource2.fromUrl(
            sharedPreferences.getString("last_external_uri", ""),
            sharedPreferences.getString("last_external_title", ""),
            sharedPreferences.getString("last_external_mime", "")
        )
        if (createUriFromFile == null) {
            clearLastExternal()
            return null
        }
        return createUriFromFile
    }

    fun getPlaybackPosition(str: String): Long {
        // Stored under "position_" plus the id; a negative stored value reads as 0.
        return Math.max(0L, this.preferences.getLong("position_$str", 0L))
    }

    /**
     * Without the newer key, the legacy boolean maps true to 75 and false or missing to 0. The
     * result is written back, so the migration happens once.
     */
    fun getSubtitleBackgroundOpacity(): Int {
        val sharedPreferences = this.preferences
        if (sharedPreferences.contains("subtitle_background_opacity")) {
            val i = sharedPreferences.getInt("subtitle_background_opacity", 0)
            return when {
                i <= 0 -> 0
                i <= 25 -> 25
                i <= 50 -> 50
                i <= 75 -> 75
                else -> 100
            }
        }
        val z = sharedPreferences.getBoolean("subtitle_background", false)
        setSubtitleBackgroundOpacity(if (z) 75 else 0)
        return if (z) 75 else 0
    }

    companion object {
        @JvmStatic
        fun externalHistoryKey(str: String, codecHe: String): String =
            "external_history_${str}_$codecHe"

        /**
         * Trims and lowercases, then accepts exactly 64 hex characters; anything else, including
         * null, yields "".
         */
        @JvmStatic
        fun normalizeHash(str: String?): String =
            if (Regex("^[a-f0-9]{64}$").matches(str?.trim()?.lowercase() ?: ""))
                str?.trim()?.lowercase() ?: ""
            else
                ""

        @JvmStatic
        fun parseHashList(str: String?): ArrayList<String> {
            val arrayList = arrayListOf<String>()
            for (videoUri in (str ?: "").split(",")) {
                val normalizeHash = normalizeHash(videoUri)
                if (normalizeHash.isNotEmpty() && normalizeHash !in arrayList) {
                    arrayList.add(normalizeHash)
                }
            }
            return arrayList
        }

        @JvmStatic
        fun clearHistoryEntry(editor: SharedPreferences.Editor, str: String) {
            editor.remove(externalHistoryKey(str, "uri"))
                .remove(externalHistoryKey(str, "title"))
                .remove(externalHistoryKey(str, "mime"))
                .remove(externalHistoryKey(str, "source_slow"))
                .remove(externalHistoryKey(str, "created_at"))
                .remove(externalHistoryKey(str, "content_type"))
                .remove(externalHistoryKey(str, "meta_id"))
                .remove(externalHistoryKey(str, "video_id"))
                .remove(externalHistoryKey(str, "content_title"))
        }
    }
}
