package androidx.emoji2.text;

import android.content.Context;
import android.content.SharedPreferences;

import app.tv2.TvSettingsHelper;
import app.tv2.TvYouTubeSupport;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Holder with a kind m. Kind 23 is the TV's link store over the "dualsub_tv_entitlement"
 * preferences (n_3): device id and token, and the languages. Kind 0 is a YouTube library snapshot:
 * sync time p, channels n_3 and videos o. Kind 1 carries a translator log event builder in o.
 */
public final class q_2 {
    public final int m;
    public final Object n_3;
    public final Object o;
    public final long p;

    public q_2(Context context, int i) {
        this.m = i;
        this.o = context;
        this.n_3 = context.getSharedPreferences("dualsub_tv_entitlement", Context.MODE_PRIVATE);
        this.p = 0L;
    }

    public q_2(long syncedAt, List channels, List videos) {
        this.m = 0;
        this.p = syncedAt;
        this.n_3 = channels;
        this.o = videos;
    }

    public q_2(Object logEventBuilder) {
        this.m = 1;
        this.o = logEventBuilder;
        this.n_3 = null;
        this.p = 0L;
    }

    private SharedPreferences prefs() {
        return (SharedPreferences) this.n_3;
    }

    private static String nonBlank(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** This install's device id, made once. */
    public final String G() {
        String id = nonBlank(prefs().getString("device_id", null));
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The stored device token, or null when the TV is not linked. */
    public final String z() {
        String encrypted = prefs().getString("device_token_encrypted_v1", null);
        if (encrypted != null) {
            try {
                return nonBlank(TvSettingsHelper.decryptDeviceToken(encrypted));
            } catch (Exception e) {
                return null;
            }
        }
        return nonBlank(prefs().getString("device_token", null));
    }

    /** Stores the token granted by pairing; a relink is then no longer required. */
    public final void Y(String token) {
        SharedPreferences.Editor edit = prefs().edit().remove("relink_required");
        try {
            edit.putString("device_token_encrypted_v1", TvSettingsHelper.encryptDeviceToken(token)).remove("device_token");
        } catch (Exception e) {
            // Without a platform key store the token is kept as it is.
            edit.putString("device_token", token).remove("device_token_encrypted_v1");
        }
        edit.apply();
    }

    /** Drops the token after access was revoked: the TV must be linked again. */
    public final void L() {
        prefs().edit().remove("device_token_encrypted_v1").remove("device_token").putBoolean("relink_required", true).apply();
    }

    /** Unlinks the TV: the token, the relink mark and the linked account's details go. */
    public final void e() {
        prefs().edit().remove("device_token_encrypted_v1").remove("device_token").remove("relink_required")
                .remove("support_user_id").remove("linked_account_label").apply();
    }

    /** The language chosen on the TV, or null when it follows the phone. */
    public final String F() {
        String override = nonBlank(prefs().getString("native_language_override", null));
        return override == null ? null : TvYouTubeSupport.normalizeLanguageOrDefault(override);
    }

    /** The phone's (linked account's) native language, else the device's. */
    public final String E() {
        String linked = nonBlank(prefs().getString("native_language", null));
        if (linked != null) {
            return TvYouTubeSupport.normalizeLanguageOrDefault(linked);
        }
        return TvYouTubeSupport.normalizeLanguageOrDefault(Locale.getDefault().toLanguageTag());
    }

    /** The native language in force: the TV's choice, else the phone's. */
    public final String A() {
        String override = F();
        return override != null ? override : E();
    }

    /** Whether a native language is known from the TV's choice or the link. */
    public final boolean J() {
        return F() != null || nonBlank(prefs().getString("native_language", null)) != null;
    }

    public final void a0(String nativeLanguage) {
        prefs().edit().putString("native_language", TvYouTubeSupport.normalizeLanguageOrDefault(nativeLanguage)).apply();
    }

    /** The study (subtitle source) language, "en" until one is set. */
    public final String D() {
        String study = nonBlank(prefs().getString("study_language", null));
        return study == null ? "en" : TvYouTubeSupport.normalizeLanguageOrDefault(study);
    }

    public final void Z(String studyLanguage) {
        prefs().edit().putString("study_language", TvYouTubeSupport.normalizeLanguageOrDefault(studyLanguage)).apply();
    }
}
