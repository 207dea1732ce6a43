/*
 * Handles a click on an owned-catalog row. The item at that position in filteredItems is saved as
 * the selected id in the activity's private preferences. A dialog then shows the item's creator,
 * license and source links, followed by caption credits and a fixed notice. Caption credits are
 * looked up for English first and then for the viewer's native language. The native language is
 * resolved from an override preference, then a stored preference, then the system locale. The
 * dialog's watch button passes the activity and item to a helper that starts playback.
 */
package app.tv2;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.zenritor.R;
import com.zenritor.tv.TvOwnedCatalogActivity;

import java.util.Locale;

import org.json.JSONObject;

/** Shows attribution and dispatches owned-video playback for the selected catalog row. */
public final class OwnedCatalogItemClickListener implements AdapterView.OnItemClickListener {
    public final TvOwnedCatalogActivity activity;

    public OwnedCatalogItemClickListener(TvOwnedCatalogActivity activity) {
        this.activity = activity;
    }

    @Override public void onItemClick(AdapterView parent, View row, int position, long itemId) {
        TvOwnedCatalogActivity catalog = activity;
        VideoMetadata item = (VideoMetadata) catalog.filteredItems.get(position);
        // The item is read from filteredItems before this check, so position must be a valid index
        // even while loading. A click during loading changes nothing and shows no dialog.
        if (catalog.isLoading) return;
        catalog.selectedId = item.videoId;
        catalog.getPreferences(0).edit().putString("selected", catalog.selectedId).apply();
        StringBuilder credit = new StringBuilder(item.creator + " · " + item.license + "\n" + item.sourcePage + "\n" + item.licenseUrl);
        try {
            SharedPreferences entitlements = catalog.getSharedPreferences("dualsub_tv_entitlement", 0);
            // The first configured locale is used. An empty locale list falls back to
            // Locale.getDefault.
            Locale locale = catalog.getResources().getConfiguration().getLocales().isEmpty()
                    ? Locale.getDefault() : catalog.getResources().getConfiguration().getLocales().get(0);
            // A null locale gives "en". Otherwise the language tag is normalized.
            String systemLanguage = locale == null ? "en" : TvYouTubeSupport.normalizeLanguageOrDefault(locale.toLanguageTag());
            String override = entitlements.getString("native_language_override", null);
            // A non-blank override wins. Otherwise a non-blank stored native_language is used, and
            // failing that the system language. Blank or whitespace-only values count as unset.
            String nativeLanguage = override != null && !override.trim().isEmpty()
                    ? TvYouTubeSupport.normalizeLanguageOrDefault(override) : null;
            if (nativeLanguage == null) {
                String storedNative = entitlements.getString("native_language", null);
                nativeLanguage = storedNative != null && !storedNative.trim().isEmpty()
                        ? TvYouTubeSupport.normalizeLanguageOrDefault(storedNative) : systemLanguage;
            }
            // Pass 0 always looks up an English caption. Pass 1 uses the native language unless
            // its primary language is English. For example, a native language whose primary part
            // is "en" is skipped, so the English credit is not added twice.
            for (int pass = 0; pass < 2; pass++) {
                String language = pass == 0 ? "en" : nativeLanguage;
                if (pass == 0 || !OwnedCatalog.primaryLanguage(language).equals("en")) {
                    JSONObject caption = OwnedCatalog.findCaption(catalog, item.videoId, language);
                    if (caption != null) {
                        credit.append("\n\n").append(caption.optString("language")).append(": ").append(caption.optString("credit"))
                                .append(" · ").append(caption.optString("license")).append("\n").append(caption.optString("licenseUrl"));
                    }
                }
            }
        } catch (Exception ignored) {}
        // The caption notice is appended on every click, whether or not any caption credit was
        // found.
        credit.append("\n\n").append(catalog.getString(R.string.owned_caption_notice));
        new AlertDialog.Builder(catalog, R.style.Theme_DualSubTv_Dialog)
                .setTitle(item.title)
                .setMessage(credit)
                .setNegativeButton(R.string.owned_close, null)
                .setPositiveButton(R.string.owned_watch, new androidx.media3.ui.o_2(catalog, item, 2))
                .show();
    }
}
