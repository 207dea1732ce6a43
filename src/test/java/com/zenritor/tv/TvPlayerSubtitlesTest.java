/*
 * Plays a one-minute clip with an English WebVTT track on a linked premium TV, with Spanish as the
 * translation language, and checks what the source and translated subtitle views show. Keys, the
 * player's settings dialog and commands queued on the StandInServer change the subtitles. Each
 * test starts with play, which builds the clip, sets the language preference, pairs the TV and
 * returns once the player exists. Later helpers build on it: press sends a key and idles the
 * looper, lookUpFriend drives word mode to a dictionary result, and clickSetting and choose work
 * the settings grid and its choice lists. Assertions read the activity's views, fields and stored
 * preferences directly.
 */
package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenritor.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Dual subtitles, translation, word mode and subtitle settings in the player. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayerSubtitlesTest {
    /**
     * Holds the clip and WebVTT file for each test; JUnit deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in play, so server-side helpers can only be used after play.
     */
    private StandInServer server;
    /**
     * Returned by authorize and needed to queue commands for this TV.
     */
    private String deviceToken;

    /**
     * Opens a one-minute clip with an English WebVTT holding the cues, on a TV that the phone links
     * to a premium account, with Spanish as the translation language.
     */
    private TvPlayerActivity play(String cues) throws Exception {
        // 52 bytes: a 16-byte ftyp box plus a 36-byte moov box holding only a 28-byte mvhd.
        ByteBuffer mp4 = ByteBuffer.allocate(52);
        // The ftyp box is its size, the type, the brand isom and a zero minor version: 4 + 4 + 4 +
        // 4 = 16 bytes.
        mp4.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        mp4.putInt(36).put("moov".getBytes(StandardCharsets.US_ASCII));
        // The mvhd box holds size, type, zero version and flags, two zero 32-bit times, a
        // timescale of 1000 and a duration of 60000, giving 60 000 / 1000 = 60 s.
        mp4.putInt(28).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putLong(0).putInt(1000).putInt(60000);
        File video = tmp.newFile("clip.mp4");
        Files.write(video.toPath(), mp4.array());
        File vtt = tmp.newFile("clip.en.vtt");
        // The WEBVTT header and a blank line come before the caller's cues, so callers pass only
        // cue blocks.
        Files.write(vtt.toPath(), ("WEBVTT\n\n" + cues).getBytes(StandardCharsets.UTF_8));
        // The subs extra carries the subtitle file URI in a string array.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(video)).putExtra("title", "Clip")
                .putExtra("subs", new String[] {Uri.fromFile(vtt).toString()});
        // commit() writes synchronously, so the override is stored before the activity is built
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("dualsub_tv_playback", 0)
                .edit().putString("target_language_override", "es").commit();
        server = StandInServer.start();
        TvPlayerActivity activity = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
        TextView code = activity.findViewById(R.id.pairing_code);
        waitFor("pairing code", () -> code.getVisibility() == View.VISIBLE && code.length() > 0);
        server.setPremium("id-token:viewer", true);
        deviceToken = server.authorize(code.getText().toString(), "id-token:viewer");
        // Unlike the remote test, this waits only for the player, not for the stored token.
        waitFor("player", () -> activity.player != null);
        return activity;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 300 steps of 20 ms looper time and 10 ms real sleep, so about 6 s of looper time
        // and 3 s of real sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        // The message is built before waiting, so it names the text the view held when the wait
        // began; the view must also be VISIBLE.
        waitFor(text + ", not " + view.getText(), () -> view.getVisibility() == View.VISIBLE && text.contentEquals(view.getText()));
    }

    /**
     * Sends a full down and up pair and then idles the looper, so the key's effects are in place
     * when this returns.
     */
    private static void press(TvPlayerActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** Plays "Hello, friend!", enters word mode, moves to "friend" and looks it up. */
    private TvPlayerActivity lookUpFriend() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nHello, friend!\n");
        // The translation must arrive first, since word mode works on the cue currently shown.
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The dictionary shows the Spanish for "friend" once the lookup completes.
        waitForText(activity.wordDictionaryTranslation, "amigo");
        return activity;
    }

    /** Opens the player's settings, goes to the tab and clicks the entry with the title. */
    private static void clickSetting(TvPlayerActivity activity, int tab, int title) {
        // Reuses an open settings dialog, so repeated calls do not stack dialogs.
        if (activity.settingsDialog == null || !activity.settingsDialog.isShowing()) {
            activity.findViewById(R.id.settings_button).performClick();
        }
        // The tab index is a position in TvSettingsHelper.tabIds; these tests use 0, 1 and 2.
        activity.settingsDialog.findViewById(app.tv2.TvSettingsHelper.tabIds[tab]).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < activity.settingsGrid.getChildCount(); i++) {
            View card = activity.settingsGrid.getChildAt(i);
            // Settings are matched by their title text, not by their position in the grid.
            if (activity.getString(title).contentEquals(((TextView) card.findViewById(R.id.setting_title)).getText())) {
                card.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the tab has no entry with that title.
        throw new AssertionError("no setting " + activity.getString(title));
    }

    /** Clicks the item at the index in the choice list that a setting opened. */
    private static void choose(int index) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Clicks by position with no row view, using the index as the item id too.
        dialog.getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cueShowsWithItsTranslation() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nHello, friend!\n");
        waitForText(activity.sourceSubtitle, "Hello, friend!");
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
    }

    @Test
    public void untranslatableCueSaysTranslationUnavailable() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nmumble jumble\n");
        waitForText(activity.sourceSubtitle, "mumble jumble");
        // A cue with no translation shows the translation-unavailable string in place of a
        // translation.
        waitForText(activity.translatedSubtitle, activity.getString(R.string.translation_unavailable));
    }

    @Test
    public void keysHideALineUntilTheNextCueAndSettingsHideItForGood() throws Exception {
        // Two cues: the first ends at 2 s, so the second shows soon after playback starts.
        TvPlayerActivity activity = play("00:00.000 --> 00:02.000\nHello, friend!\n\n00:02.000 --> 00:20.000\nWhere are you?\n");
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN hides only the translated line.
        assertEquals(View.INVISIBLE, activity.translatedSubtitle.getVisibility());
        press(activity, KeyEvent.KEYCODE_CAPTIONS);
        // The captions key hides the source line.
        assertEquals(View.INVISIBLE, activity.sourceSubtitle.getVisibility());
        // waitForText requires VISIBLE, so these waits show that the next cue brings both lines
        // back.
        waitForText(activity.sourceSubtitle, "Where are you?");
        waitForText(activity.translatedSubtitle, "Dónde estás tú?");
        clickSetting(activity, 2, R.string.setting_translation);
        // Turning translation off in the settings hides the line and stores the choice under
        // translation_visible.
        assertEquals(View.INVISIBLE, activity.translatedSubtitle.getVisibility());
        assertFalse(activity.settingsStore.preferences.getBoolean("translation_visible", true));
    }

    @Test
    public void anotherTranslationLanguageTranslatesTheCueAgain() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nHello, friend!\n");
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
        clickSetting(activity, 2, R.string.setting_translation_language);
        // Picks French by its index in the supported list, so the test does not depend on the
        // order of that list.
        choose(java.util.Arrays.asList(TvPlayerActivity.SUPPORTED_TRANSLATION_LANGUAGES).indexOf("fr"));
        waitForText(activity.translatedSubtitle, "Bonjour, ami!");
    }

    @Test
    public void autoPauseHoldsTheEndOfEachCueUntilRight() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:02.000\nHello, friend!\n\n00:02.000 --> 00:20.000\nWhere are you?\n");
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
        // Turns on auto-pause, which is stored under auto_pause.
        clickSetting(activity, 0, R.string.setting_auto_pause);
        assertTrue(activity.settingsStore.preferences.getBoolean("auto_pause", false));
        // The dialog is dismissed before the wait for the pause.
        activity.settingsDialog.dismiss();
        waitFor("paused", () -> !activity.player.isPlaying());
        // Paused while the first cue is still the one shown, at its end.
        assertEquals("Hello, friend!", activity.sourceSubtitle.getText().toString());
        // RIGHT releases the pause and playback goes on to the second cue.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitForText(activity.sourceSubtitle, "Where are you?");
    }

    @Test
    public void wordModeLooksUpAndSavesTheSelectedWord() throws Exception {
        TvPlayerActivity activity = lookUpFriend();
        // Saving records the selected word and its translation on the activity.
        activity.findViewById(R.id.word_dictionary_save_action).performClick();
        assertEquals("friend=amigo", activity.lastSavedWord + "=" + activity.lastSavedWordTranslation);
        // After the lookup the word mode is 1; UP raises it to 2 and DOWN brings it back to 1.
        assertEquals(1, activity.wordMode);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, activity.wordMode);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, activity.wordMode);
        // Word mode leaves the source line's text as it was.
        assertEquals("Hello, friend!", activity.sourceSubtitle.getText().toString());
    }

    @Test
    public void wordModeTakesAPhrasalVerbInTheThirdPersonAsOneWord() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nShe passes out.\n");
        waitForText(activity.sourceSubtitle, "She passes out.");
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // One step right from the start of word mode selects "passes out" as the single word "pass
        // out".
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("pass out", activity.selectedWord);
    }

    @Test
    public void anotherTranslationLanguageFromThePhoneLooksTheOpenWordUpAgain() throws Exception {
        TvPlayerActivity activity = lookUpFriend();
        // The language change is bound to the activity's session id, and the open word is looked
        // up again in French.
        server.queueCommand(deviceToken, "set_translation_language", new JSONObject().put("sessionId", activity.sessionId).put("language", "fr"));
        waitForText(activity.wordDictionaryTranslation, "ami");
    }

    @Test
    public void thePhoneConfirmingTheSavedWordShowsTheSyncedToast() throws Exception {
        TvPlayerActivity activity = lookUpFriend();
        activity.findViewById(R.id.word_dictionary_save_action).performClick();
        // The phone confirms the word that was just saved, bound to the same session.
        server.queueCommand(deviceToken, "word_save_synced", new JSONObject().put("sessionId", activity.sessionId).put("word", "friend"));
        String synced = activity.getString(R.string.tv_word_dictionary_synced);
        waitFor("synced toast", () -> synced.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void syncOffsetsAreStoredAndShiftTheCues() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nHello, friend!\n");
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
        clickSetting(activity, 0, R.string.setting_sync);
        android.app.Dialog sync = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Raises the subtitle offset and lowers the auto-pause offset in the sync dialog.
        sync.findViewById(R.id.sync_subtitle_plus).performClick();
        sync.findViewById(R.id.sync_pause_minus).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.cueTiming.subtitleOffsetMs > 0);
        // Both offsets are stored under the media-level preference keys with the same values the
        // timing holds.
        assertEquals(activity.cueTiming.subtitleOffsetMs, activity.settingsStore.preferences.getInt("media_subtitle_offset_ms", 0));
        assertEquals(activity.cueTiming.autoPauseOffsetMs, activity.settingsStore.preferences.getInt("media_auto_pause_offset_ms", 0));
        // The cue starts at 0 ms, so once shifted its start equals the subtitle offset itself,
        // e.g. an offset of 250 ms gives a cue start of 250 ms.
        waitFor("the cue shown again, shifted", () -> activity.cueStartMs == activity.cueTiming.subtitleOffsetMs
                && "Hello, friend!".contentEquals(activity.sourceSubtitle.getText()));
    }

    @Test
    public void sizeColourAndBackgroundApplyToTheLines() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nHello, friend!\n");
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
        float size = activity.sourceSubtitle.getTextSize();
        int colour = activity.translatedSubtitle.getCurrentTextColor();
        clickSetting(activity, 1, R.string.setting_subtitle_size);
        // Choice 0 in the size list makes the source text smaller than before.
        choose(0);
        assertTrue(activity.sourceSubtitle.getTextSize() < size);
        clickSetting(activity, 2, R.string.setting_translation_color);
        // Choice 1 in the translation colour list changes the translated line's colour.
        choose(1);
        assertTrue(colour != activity.translatedSubtitle.getCurrentTextColor());
        clickSetting(activity, 1, R.string.setting_subtitle_background);
        choose(4);
        // Choice 4 in the background list sets full opacity and gives the source line a background
        // drawable.
        assertEquals(100, activity.backgroundOpacity);
        assertTrue(activity.sourceSubtitle.getBackground() != null);
    }
}
