package androidx.emoji2.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.tv2.TvYouTubeSupport;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Holder with a kind m. Kind 23 is the TV's link store over the "dualsub_tv_entitlement"
 * preferences (n_3): device id and token, and the languages. Kind 0 is a YouTube library snapshot:
 * sync time p, channels n_3 and videos o. Kind 1 carries a translator log event builder in o.
 */
public final class q_2 {
    public static final String KEY_ALIAS = "dualsub_tv_device_token";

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
                byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, tokenKey(), new GCMParameterSpec(128, data, 0, 12));
                return nonBlank(new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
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
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, tokenKey());
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(sealed, 0, data, iv.length, sealed.length);
            edit.putString("device_token_encrypted_v1", Base64.encodeToString(data, Base64.NO_WRAP)).remove("device_token");
        } catch (Exception e) {
            // Without a platform key store the token is kept as it is.
            edit.putString("device_token", token).remove("device_token_encrypted_v1");
        }
        edit.apply();
    }

    private static SecretKey tokenKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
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
