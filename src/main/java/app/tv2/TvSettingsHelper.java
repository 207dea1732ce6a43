/*
 * Provides static helpers for a TV video settings dialog and a few related tasks. It docks the
 * dialog along the screen edge and narrows the activity's content panel beside it. It keeps the
 * current tab index as a tag on the tabs container. It styles choice lists opened from the dialog,
 * maps subtitle color indexes to values and labels, and picks the previous cue for seeking back.
 * It also encrypts a device token with an AES-GCM key held in the Android keystore, normalizes
 * catalog categories and MIME types, and classifies signing-certificate hashes against two known
 * values.
 */
package app.tv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.activity.ComponentActivity;

import com.zenritor.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class TvSettingsHelper {
    private static final String TOKEN_KEY_ALIAS = "dualsub.tv.device-token.v1";
    private static final String SIGNATURE_SHA256 = "d33d1e8914778785c883648d4d2a483234b8457ee72326b93e0eb9b289ef1886";
    private static final String UPDATE_SIGNATURE_SHA256 = "09d91f71b99d4215cef3a2ec438e7e64a31a72213756592e295b2500cd23e27f";
    /**
     * Index into tabIds of the tab that setupTabs marks as selected when the dialog opens.
     */
    private static final int TAB_PLAYBACK = 0;
    public static final int[] tabIds = new int[]{R.id.video_tab_playback, R.id.video_tab_subtitles, R.id.video_tab_translation};
    /**
     * Parallel to subtitleColorNames: both arrays hold nine entries, so index i picks a color
     * value and its label together, and clampSubtitleIndex keeps indexes inside this range.
     */
    public static final int[] subtitleColorValues = new int[]{-1, -137590, -8530948, -7934036, -415532, -148876, -219739, -7092739, -3885571};
    public static final int[] subtitleColorNames = new int[]{R.string.subtitle_color_white, R.string.subtitle_color_yellow, R.string.subtitle_color_cyan, R.string.subtitle_color_green, R.string.subtitle_color_pink, R.string.subtitle_color_orange, R.string.subtitle_color_red, R.string.subtitle_color_blue, R.string.subtitle_color_lavender};

    /**
     * A dialog counts as the settings dialog only if its layout contains the tabs container; the
     * other helpers use this test as their guard.
     */
    public static boolean isSettingsDialog(Dialog dialog) {
        return dialog != null && dialog.findViewById(R.id.video_settings_tabs) != null;
    }

    public static void styleSettingsWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Returns early when the dialog has no window yet. Otherwise it sets a solid surface
        // background and a width of 48% of the display. For example, a 1920 px wide display gives
        // round(921.6) = 922 px, which pairs with the 52% panel width set by narrowPanel.
        window.setBackgroundDrawable(new ColorDrawable(dialog.getContext().getColor(R.color.tv_surface_solid)));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Math.round((float) dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.48f);
        params.height = -1;
        params.gravity = 53;
        params.x = 0;
        params.y = 0;
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        // Clears a window flag after the attributes are applied; together with dimAmount 0 this
        // leaves the content behind the dialog undimmed.
        window.clearFlags(2);
    }

    public static void setupTabs(Dialog dialog, Runnable onOptionSaved) {
        if (!TvSettingsHelper.isSettingsDialog(dialog)) {
            return;
        }
        View buttonsScroll = dialog.findViewById(R.id.video_settings_tabs);
        // The tabs container's tag holds the current tab index, and currentTabView reads it back;
        // it starts at 0 to match the playback tab being selected below.
        buttonsScroll.setTag(0);
        for (int i = 0; i < tabIds.length; ++i) {
            View button = dialog.findViewById(tabIds[i]);
            button.setSelected(i == TAB_PLAYBACK);
            button.setOnClickListener(new DialogOptionClickListener(buttonsScroll, i, dialog, onOptionSaved));
            button.setOnKeyListener(new DialogKeyListener(dialog, i));
        }
    }

    /**
     * Does nothing unless the settings dialog is currently showing, so choice dialogs opened
     * elsewhere keep their default look.
     */
    public static void styleChoiceList(Dialog choiceDialog, Dialog settingsDialog) {
        if (!TvSettingsHelper.isSettingsDialog(settingsDialog) || !settingsDialog.isShowing()) {
            return;
        }
        TvSettingsHelper.styleSettingsWindow(choiceDialog);
        if (!(choiceDialog instanceof AlertDialog)) {
            return;
        }
        ListView list = ((AlertDialog)choiceDialog).getListView();
        if (list == null) {
            return;
        }
        ListAdapter adapter = list.getAdapter();
        // The checked position is read before the adapter is replaced, because ListView.setAdapter
        // clears the choice state; it is then restored and scrolled into view when one existed.
        int selectedIndex = list.getCheckedItemPosition();
        list.setSelector(R.drawable.tv_video_choice_focus);
        list.setAdapter(new CatalogAdapter(1, adapter));
        if (selectedIndex >= 0) {
            list.setItemChecked(selectedIndex, true);
            list.setSelection(selectedIndex);
        }
        list.requestFocus();
    }

    /**
     * Returns the latest cue start that lies more than 80 ms before the playback position; starts
     * need not be sorted because only larger qualifying values replace the current pick. For
     * example, with starts [1000, 5000, 9000], a position of 5050 gives a cutoff of 4970 and
     * returns 1000, while 5100 returns 5000. A negative position is treated as 800 ms before the
     * end. If no start qualifies, the result is 10 s before the end, floored at 0.
     */
    public static long findPreviousCueStart(ArrayList<Long> starts, long currentPosition, long durationMs) {
        long position = currentPosition >= 0L ? currentPosition : Math.max(0L, durationMs - 800L);
        long previous = -1L;
        for (long start : starts) {
            if (!(start < position - 80L) || !(start > previous)) continue;
            previous = start;
        }
        return previous >= 0L ? previous : Math.max(0L, durationMs - 10000L);
    }

    public static void narrowPanel(Activity activity, Dialog dialog) {
        if (!TvSettingsHelper.isSettingsDialog(dialog)) {
            return;
        }
        ViewGroup decor = (ViewGroup)activity.findViewById(android.R.id.content);
        if (decor == null || decor.getChildCount() == 0) {
            return;
        }
        View panel = decor.getChildAt(0);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // The panel's original width is stored as a tag on the dialog's settings_panel view so
        // that restorePanelWidth can put it back; the panel then takes 52% of the display width.
        dialog.findViewById(R.id.settings_panel).setTag(params.width);
        params.width = Math.round((float)activity.getResources().getDisplayMetrics().widthPixels * 0.52f);
        panel.setLayoutParams(params);
    }

    public static void restorePanelWidth(Activity activity, Dialog dialog) {
        if (!TvSettingsHelper.isSettingsDialog(dialog)) {
            return;
        }
        ViewGroup decor = (ViewGroup)activity.findViewById(android.R.id.content);
        // Restores only when narrowPanel has stored an Integer width on this same dialog;
        // otherwise it returns without changing the layout.
        Object w = dialog.findViewById(R.id.settings_panel).getTag();
        if (decor == null || decor.getChildCount() == 0 || !(w instanceof Integer)) {
            return;
        }
        View panel = decor.getChildAt(0);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        params.width = (Integer)w;
        panel.setLayoutParams(params);
    }

    /**
     * Clamps to the nine color slots, for example -3 to 0 and 20 to 8.
     */
    public static int clampSubtitleIndex(int index) {
        return Math.max(0, Math.min(subtitleColorValues.length - 1, index));
    }

    public static String[] loadSubtitleColorNames(ComponentActivity ctx) {
        String[] names = new String[subtitleColorNames.length];
        for (int i = 0; i < subtitleColorNames.length; ++i) {
            names[i] = ctx.getString(subtitleColorNames[i]);
        }
        return names;
    }

    /**
     * Synchronized so that concurrent first calls cannot both generate a key under the same alias.
     * The keystore must be loaded, here with null, before it can be queried. An existing key is
     * reused, so tokens encrypted earlier stay decryptable. A new key is a 256-bit AES key
     * restricted to GCM without padding.
     */
    public static synchronized SecretKey getOrCreateTokenKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(TvSettingsHelper.TOKEN_KEY_ALIAS)) {
            SecretKey secretKey = (SecretKey)keyStore.getKey(TvSettingsHelper.TOKEN_KEY_ALIAS, null);
            return secretKey;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(TvSettingsHelper.TOKEN_KEY_ALIAS, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        SecretKey secretKey = generator.generateKey();
        return secretKey;
    }

    public static String encryptDeviceToken(String apiKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(1, TvSettingsHelper.getOrCreateTokenKey());
        // The associated data is the same text as the key alias; decryptDeviceToken must supply
        // identical bytes or GCM authentication fails in doFinal.
        cipher.updateAAD("dualsub.tv.device-token.v1".getBytes(StandardCharsets.UTF_8));
        byte[] ciphertext = cipher.doFinal(apiKey.getBytes(StandardCharsets.UTF_8));
        // 12-byte IV followed by the ciphertext
        byte[] payload = new byte[ciphertext.length + 12];
        // The IV comes from the cipher, which generated it during init; only its first 12 bytes
        // are stored, and decryption reads them back from the same position.
        System.arraycopy(cipher.getIV(), 0, payload, 0, 12);
        System.arraycopy(ciphertext, 0, payload, 12, ciphertext.length);
        return Base64.encodeToString(payload, 2);
    }

    public static String decryptDeviceToken(String encrypted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The envelope must hold the 12-byte IV, the 16-byte GCM tag implied by the 128-bit tag
        // length, and at least one byte of data, so at least 12 + 16 + 1 = 29 bytes; anything over
        // 16384 bytes is rejected before decryption.
        byte[] payload = Base64.decode(encrypted, 2);
        if (payload.length < 29 || payload.length > 16384) {
            throw new IllegalArgumentException("Invalid token envelope");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(2, TvSettingsHelper.getOrCreateTokenKey(), new GCMParameterSpec(128, Arrays.copyOf(payload, 12)));
        cipher.updateAAD("dualsub.tv.device-token.v1".getBytes(StandardCharsets.UTF_8));
        // A wrong key, altered bytes or different associated data make doFinal throw a
        // BadPaddingException subtype instead of returning text.
        byte[] plaintext = cipher.doFinal(payload, 12, payload.length - 12);
        return new String(plaintext, StandardCharsets.UTF_8);
    }

    public static String normalizeCategory(String raw) {
        // Trims and lowercases before the check, so " Talks " becomes "talks"; any value outside
        // the six accepted names becomes "series".
        String category = raw.trim().toLowerCase(Locale.ROOT);
        if ("all".equals(category) || "series".equals(category) || "creators".equals(category) || "trailers".equals(category) || "documentaries".equals(category) || "talks".equals(category)) {
            return category;
        }
        return "series";
    }

    public static String normalizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // Drops parameters after the first semicolon and lowercases the base type, so
        // "Application/X-Matroska; codecs=x" maps to "video/x-matroska". An empty or generic
        // binary type gives null, the same as a null input.
        String base = mimeType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
        return switch (base) {
            case "application/matroska", "application/x-matroska" -> "video/x-matroska";
            case "application/mpeg" -> "video/mpeg";
            case "", "application/octet-stream", "binary/octet-stream" -> null;
            default -> base;
        };
    }

    /**
     * Returns 1 for the primary signature, 2 for the update signature and 3 for everything else.
     * Colons and spaces are removed and the hash is lowercased before the check for 64 hex
     * characters, so "AB:CD:…" and "abcd…" count as the same hash. An empty list, a null entry, a
     * malformed entry, or more than one distinct hash all give 3.
     */
    public static int verifySignatureHashes(ArrayList<String> hashes) {
        if (hashes.isEmpty()) {
            return 3;
        }
        HashSet<String> unique = new HashSet<String>();
        for (String h : hashes) {
            if (h == null) {
                return 3;
            }
            String normalized = h.replace(":", "").replace(" ", "").toLowerCase(Locale.ROOT);
            if (!normalized.matches("[a-f0-9]{64}")) {
                return 3;
            }
            unique.add(normalized);
        }
        if (unique.size() != 1) {
            return 3;
        }
        String hash = unique.iterator().next();
        if (TvSettingsHelper.SIGNATURE_SHA256.equals(hash)) {
            return 1;
        }
        if (TvSettingsHelper.UPDATE_SIGNATURE_SHA256.equals(hash)) {
            return 2;
        }
        return 3;
    }

    public static View currentTabView(Dialog dialog) {
        if (!TvSettingsHelper.isSettingsDialog(dialog)) {
            // Outside the settings dialog the close button is returned instead. Inside it, a
            // missing or non-Integer tag falls back to the first tab.
            return dialog.findViewById(R.id.settings_close);
        }
        View scroll = dialog.findViewById(R.id.video_settings_tabs);
        Object tabTag = scroll.getTag();
        int tab = tabTag instanceof Integer ? (Integer)tabTag : 0;
        return dialog.findViewById(tabIds[tab]);
    }
}
