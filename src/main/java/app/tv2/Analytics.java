package app.tv2;

import android.content.Context;
import android.os.Bundle;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.Locale;

/**
 * The app's analytics events: builds the parameter Bundles and hands the events to Firebase Analytics.
 */
public final class Analytics {

    public final FirebaseAnalytics firebaseSink;
    /** The entitlement store; its stored languages back the user properties. */
    public final androidx.emoji2.text.q_2 accessStore;

    public Analytics(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.firebaseSink = FirebaseAnalytics.getInstance(app);
        this.accessStore = new androidx.emoji2.text.q_2(app, 23);
    }

    /** Logs one event. A null Bundle logs the event without parameters. */
    public final void logEvent(String event, Bundle params) {
        firebaseSink.logEvent(event, params);
    }

    /**
     * Builds event parameters from alternating keys and values. Strings, numbers and booleans are
     * kept with their type; a null value is left out. Example: ("a", 1, "b", true) has a=1, b=true.
     */
    public static Bundle params(Object... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String key = String.valueOf(keyValues[i]);
            Object value = keyValues[i + 1];
            if (value == null) {
                continue;
            }
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putString(key, value.toString());
            } else {
                bundle.putString(key, clip(value.toString()));
            }
        }
        return bundle;
    }

    /** A failure reason as a short lower-case code: "HTTP_503" gives "http_503", blank gives "unknown". */
    public static String normalizeReason(String reason) {
        if (reason == null || reason.trim().isEmpty()) {
            return "unknown";
        }
        String code = reason.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "_");
        return clip(code);
    }

    /** The language tag the app uses: the given one, else the stored one, else "en". */
    public static String appLanguageTag(String language, String storedTag) {
        if (language != null && !language.trim().isEmpty()) {
            return language.trim();
        }
        if (storedTag != null && !storedTag.trim().isEmpty()) {
            return storedTag.trim();
        }
        return "en";
    }

    /** The user-property value of a language tag: its primary subtag, e.g. "pt-BR" gives "pt". */
    public static String languageProperty(String tag) {
        if (tag == null || tag.trim().isEmpty()) {
            return "unknown";
        }
        return LanguageCache.primaryLanguage(tag);
    }

    /** Firebase keeps parameter values up to 100 characters. */
    private static String clip(String value) {
        return value.length() <= 100 ? value : value.substring(0, 100);
    }
}
