package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenritor.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The player's jobs from the launcher's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayerJobsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        keystore.DeviceKeyStoreProvider.install();
        // The first MAIN launch plays the demo; these jobs start from the launches after it.
        RuntimeEnvironment.getApplication().getSharedPreferences("dualsub_tv_playback", 0).edit()
                .putBoolean("first_run_demo_presented", true).commit();
    }

    static TvPlayerActivity launch(Intent intent) {
        // setClassName changes the caller's intent itself, so launch alters the intent passed in.
        intent.setClassName("com.zenritor", TvPlayerActivity.class.getName());
        TvPlayerActivity activity = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
        // With done fixed to false, all five steps run, about 2.5 s of looper time, so the
        // launch's first background calls can land.
        settle(() -> false, 5);
        return activity;
    }

    static Intent main() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Runs the main looper in 500 ms steps (background calls finish meanwhile) until done, at most steps times. */
    static void settle(BooleanSupplier done, int steps) {
        // Stops early once done holds. With done fixed to false it runs every step: for example,
        // 20 steps give 10 s of looper time and at least 600 ms of real sleep.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; the loop then goes on.
                Thread.currentThread().interrupt();
            }
        }
    }

    static boolean shown(TvPlayerActivity a, int id) {
        return a.findViewById(id).isShown();
    }

    static String text(TvPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void press(TvPlayerActivity a, int keyCode) {
        // Sends a down and an up event, as a remote does, then two settle steps for whatever the
        // key started.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(() -> false, 2);
    }

    /** Links the TV from a VIEW launch of uri as the phone does, for an account made premium first; returns the device token. */
    String pair(String uri, String idToken) {
        TvPlayerActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // The code appears only after the activity's server call for it returns, hence the wait.
        settle(() -> shown(a, R.id.pairing_code), 20);
        server.setPremium(idToken, true);
        // authorize returns the token the server now knows this TV by. Callers use it to add
        // history, queue commands or make the account unpaid.
        String token = server.authorize(text(a, R.id.pairing_code), idToken);
        // Thirty steps, 15 s of looper time, for the activity to pick up the authorization and
        // store the token.
        settle(() -> a.hasStoredToken, 30);
        return token;
    }

    /** A MAIN launch of a linked TV: its access check passes, then the landing shows. */
    static TvPlayerActivity linkedLanding() {
        TvPlayerActivity a = launch(main());
        // Waits for both the stored token from an earlier pair and the landing, which shows once
        // access is confirmed.
        settle(() -> a.hasStoredToken && shown(a, R.id.landing_panel), 30);
        return a;
    }

    @Test
    public void landingShowsRecentCardsWithPostersAndSwitchesTabs() throws Exception {
        String token = pair("https://api.example/media/a.mp4", "landing-account");
        // A history entry watched to 60 s of 600 s, with a 64-character reference id and a poster
        // URL.
        server.addPlayback(token, new JSONObject().put("playbackReferenceId", "ab".repeat(32))
                .put("title", "Poster film").put("positionMs", 60000).put("durationMs", 600000)
                .put("contentType", "movie").put("contentMetaId", "tt0000001")
                .put("artworkUrl", "https://image.tmdb.org/t/p/w342/placeholder.png"));
        TvPlayerActivity a = linkedLanding();
        ImageView poster = a.findViewById(R.id.landing_recent_list).findViewById(R.id.recent_artwork);
        // Waits for the poster to load before checking it and the card's title.
        settle(() -> poster.getDrawable() != null, 20);
        assertEquals("Poster film", text(a, R.id.recent_title));
        assertNotNull("ArtworkLoader's poster", poster.getDrawable());
        assertEquals(R.id.landing_catalog_tab, a.findViewById(R.id.landing_content_tab).getNextFocusRightId());
        // Each tab click swaps which pane is visible.
        a.findViewById(R.id.landing_local_tab).performClick();
        assertTrue(shown(a, R.id.landing_local_pane));
        assertFalse(shown(a, R.id.landing_content_pane));
        a.findViewById(R.id.landing_content_tab).performClick();
        assertTrue(shown(a, R.id.landing_recent_section));
    }

    @Test
    public void pairingByCodeStoresTheDeviceTokenAndPlaysTheLaunch() throws Exception {
        TvPlayerActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/media/clip.mp4")));
        assertTrue(shown(a, R.id.access_panel));
        settle(() -> shown(a, R.id.pairing_code), 20);
        // The URL shown as text for pairing. The QR code below must encode the same URL.
        assertEquals("https://pairing.example/tv/connect", text(a, R.id.pairing_url));
        // The QR code beside it reads back as the same URL.
        assertTrue(shown(a, R.id.pairing_qr));
        // The QR drawable's pixels are read as ARGB ints and decoded with ZXing through a
        // luminance source and a hybrid binarizer.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.pairing_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("https://pairing.example/tv/connect", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertEquals(a.getString(R.string.pairing_body), text(a, R.id.pairing_body));
        server.setPremium("pairing-account", true);
        // authorize returns a non-null token once the code is accepted.
        assertNotNull(server.authorize(text(a, R.id.pairing_code), "pairing-account"));
        // The launch's media starts once access is granted, without another launch.
        settle(() -> a.currentMedia != null, 30);
        // The device token is kept in its own preferences file, under the key the encrypted value
        // is stored with.
        assertTrue(a.getSharedPreferences("dualsub_tv_entitlement", 0).contains("device_token_encrypted_v1"));
        assertTrue(a.hasDeviceToken());
        assertTrue(shown(a, R.id.player_view));
    }

    @Test
    public void premiumGateAsksForAccessUntilTheAccountIsPaid() {
        // Nothing is paired yet, so this MAIN launch reaches the landing of an unlinked TV.
        TvPlayerActivity a = launch(main());
        // The local tab is gated: the access panel shows instead of its pane.
        a.findViewById(R.id.landing_local_tab).performClick();
        assertTrue("the unpaid TV is asked to link or buy", shown(a, R.id.access_panel));
        assertFalse(shown(a, R.id.landing_local_pane));
        a.findViewById(R.id.access_purchase_button).performClick();
        // The purchase button starts TvPurchaseActivity for a result.
        Intent purchase = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TvPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // RESULT_OK with no data makes the activity handle its launch again. The TV is still
        // unlinked, so the access panel and a pairing code show.
        shadowOf(a).receiveResult(purchase, Activity.RESULT_OK, null);
        settle(() -> shown(a, R.id.pairing_code), 20);
        assertTrue("RESULT_OK handles the launch again", shown(a, R.id.access_panel));

        // A second, linked TV passes the same gate.
        String token = pair("https://api.example/media/b.mp4", "gate-account");
        TvPlayerActivity b = linkedLanding();
        b.findViewById(R.id.landing_local_tab).performClick();
        assertTrue(shown(b, R.id.landing_local_pane));
        // The account is made unpaid through the device token that pair returned.
        server.setPremium(token, false);
        // Up to 600 steps, 300 s of looper time and at least 18 s of real sleep. This gives the
        // activity's later access check time to see the change and drop the stored token.
        settle(() -> !b.hasStoredToken, 600);
        assertFalse("revoked once the account is unpaid", b.hasStoredToken);
    }

    @Test
    public void youtubeLinksAndRemoteYoutubeCommandsAreRefused() throws Exception {
        // A YouTube VIEW launch plays nothing and starts no other app. It shows the landing, which
        // has no YouTube tab.
        TvPlayerActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=dQw4w9WgXcQ")));
        assertTrue(shown(a, R.id.landing_panel));
        assertFalse(shown(a, R.id.landing_youtube_tab));
        assertNull(a.currentMedia);
        assertNull(shadowOf(a).getNextStartedActivity());

        String token = pair("https://api.example/media/e.mp4", "youtube-account");
        TvPlayerActivity b = linkedLanding();
        // A remote YouTube command, delivered to this TV through the server.
        server.queueCommand(token, "open_youtube_video", new JSONObject().put("videoId", "dQw4w9WgXcQ"));
        java.util.List<String> events = com.google.firebase.analytics.FirebaseAnalytics.getInstance(b).events;
        // The refusal shows only as a failed-command analytics event, and no activity is started
        // for it.
        settle(() -> events.contains("tv_remote_command_failed"), 30);
        assertTrue("youtube_disabled", events.contains("tv_remote_command_failed"));
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void ownedCatalogOpensAndItsItemPlays() {
        pair("https://api.example/media/c.mp4", "catalog-account");
        TvPlayerActivity a = linkedLanding();
        a.findViewById(R.id.landing_catalog_tab).performClick();
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TvOwnedCatalogActivity.class.getName(), open.getComponent().getClassName());
        // Stands in for the catalog's own result: a VIEW intent with the media URI and a title
        // extra.
        Intent item = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/media/catalog.mp4")).putExtra("title", "Catalog film");
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, item);
        settle(() -> a.currentMedia != null, 10);
        assertEquals("Catalog film", a.currentMedia.title);
    }

    /** The settings tile whose title is title. */
    static View tile(TvPlayerActivity a, String title) {
        // Searches the settings grid's children by their title text. It throws an AssertionError,
        // failing the test, when no tile matches.
        for (int i = 0; i < a.settingsGrid.getChildCount(); i++) {
            View card = a.settingsGrid.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.setting_title)).getText().toString())) return card;
        }
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void settingsListTheirItemsOpenTheGuideAndTheVersionAndBackLeaves() {
        TvPlayerActivity a = launch(main());
        a.findViewById(R.id.landing_settings_button).performClick();
        assertTrue(a.settingsDialog.isShowing());
        // The grid holds one tile per settings item.
        assertEquals(a.buildSettingsItems().size(), a.settingsGrid.getChildCount());
        tile(a, "Remote guide").performClick();
        // One settle step for the tile's dialog to show.
        settle(() -> false, 1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.remote_guide_close));
        ShadowDialog.getLatestDialog().dismiss();
        tile(a, "App version").performClick();
        settle(() -> false, 1);
        // The version dialog's message starts with the app's version name.
        assertTrue(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("1.0.291-tv"));
        ShadowDialog.getLatestDialog().dismiss();
        a.settingsDialog.dismiss();
        // Back on the landing, with both dialogs closed, finishes the activity.
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue("Back on the landing leaves the app", a.isFinishing());
    }

    @Test
    public void historyRecordsProgressShowsTheCardAndReopensItAtThePosition() throws Exception {
        pair("https://api.example/media/d.mp4", "history-account");
        // The bundled demo clip is copied to a temp file, so the launch plays a local file URI.
        java.io.File clip = java.io.File.createTempFile("clip", ".mp4");
        java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/raw/tv_demo_sintel.mp4"), clip.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip)).putExtra("title", "Home clip")
                .putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true);
        TvPlayerActivity a = launch(view);
        // Up to 40 steps, 20 s of looper time, until playback passes 3 s, so a position worth
        // saving exists.
        settle(() -> a.player != null && a.player.getCurrentPosition() > 3000, 40);
        press(a, KeyEvent.KEYCODE_BACK);
        exitPlayback();
        // The saved position is stored under position_ plus the tag of the first card's artwork.
        // The default of 0 fails the next check.
        long saved = a.getSharedPreferences("dualsub_tv_playback", 0).getLong("position_" + a.contentRow.getChildAt(0)
                .findViewById(R.id.recent_artwork).getTag(), 0);
        assertTrue(saved > 3000);
        assertTrue("Back from the player returns to the landing", shown(a, R.id.landing_recent_section));
        assertEquals("Home clip", text(a, R.id.recent_title));

        ((View) a.contentRow.getChildAt(0).getTag(R.id.recent_open)).performClick();
        settle(() -> a.currentMedia != null, 10);
        // Reopening resumes at exactly the saved position.
        assertEquals(saved, a.currentMedia.startPositionMs);
        press(a, KeyEvent.KEYCODE_BACK);
        exitPlayback();

        a.removeRecentMedia("0".repeat(64));
        assertTrue("an unknown key removes nothing", shown(a, R.id.landing_recent_section));
        ((View) a.contentRow.getChildAt(0).getTag(R.id.recent_close)).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        settle(() -> false, 2);
        // With the only card gone, the recent section hides and the empty state shows.
        assertFalse(shown(a, R.id.landing_recent_section));
        assertTrue(shown(a, R.id.landing_content_empty));
    }

    /**
     * Presses the negative button of the latest dialog, the one Back opens during playback, to
     * stop. Then it settles two steps so the landing can show.
     */
    static void exitPlayback() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(() -> false, 2);
    }
}
