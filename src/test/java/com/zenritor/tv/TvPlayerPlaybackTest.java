package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import com.zenritor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TvPlayerPlaybackTest {
    /**
     * Holds the generated clips and subtitle files; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An MP4 that holds only ftyp and moov (mvhd, timescale 1000, and a trak per audio language). */
    static byte[] mp4(int durationMs, String... audio) {
        // The size is the ftyp box (16 bytes), moov's 8-byte header and its 28-byte mvhd, 52 in
        // all, plus 66 bytes per audio trak. For example, two languages give 184 bytes.
        ByteBuffer b = ByteBuffer.allocate(52 + 66 * audio.length);
        // ftyp: a 4-byte size, the type, the isom brand and a zero minor version.
        b.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        // moov's size covers its own header, the mvhd and every trak: 36 plus 66 per language.
        b.putInt(36 + 66 * audio.length).put("moov".getBytes(StandardCharsets.US_ASCII));
        // mvhd: zero version and flags, zero creation and modification times, a timescale of 1000
        // units per second and the duration. With that timescale, durationMs is read directly as
        // milliseconds.
        b.putInt(28).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putLong(0).putInt(1000).putInt(durationMs);
        // One audio trak per language code. The code's letters are packed five bits each after
        // subtracting 0x60, as the MP4 language field expects; eng gives (5 << 10) | (14 << 5) | 7
        // = 5575.
        for (String language : audio) {
            // Each trak (66 bytes) holds only an mdia (58). The mdia holds a hdlr (20) naming a
            // sound handler and an mdhd (30) that ends in the packed language.
            b.putInt(66).put("trak".getBytes(StandardCharsets.US_ASCII)).putInt(58).put("mdia".getBytes(StandardCharsets.US_ASCII))
                    .putInt(20).put("hdlr".getBytes(StandardCharsets.US_ASCII)).putLong(0).put("soun".getBytes(StandardCharsets.US_ASCII))
                    .putInt(30).put("mdhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putLong(0).putInt(1000).putInt(durationMs)
                    .putShort((short) language.chars().reduce(0, (packed, c) -> packed << 5 | c - 0x60));
        }
        // The buffer is filled exactly to its allocated size, so the whole backing array is the
        // file.
        return b.array();
    }

    private File video(String name, int durationMs, String... audio) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // Writes the generated bytes; a second call with the same name overwrites the file.
        Files.write(file.toPath(), mp4(durationMs, audio));
        return file;
    }

    /** A loopback HTTP server on the port (0: any) that serves the clip, or 503 for the paths that fail. */
    static HttpServer serve(int port, byte[] clip, Predicate<String> fails) throws IOException {
        // Bound to the loopback address only. Port 0 lets the system pick a free port, which
        // callers read from getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            // fails is asked for each request, so a test can switch failure on and off between
            // loads.
            boolean fail = fails.test(exchange.getRequestURI().getPath());
            // A failing reply is 503 with length -1, meaning no body; a good reply is 200 with the
            // clip's length.
            exchange.sendResponseHeaders(fail ? 503 : 200, fail ? -1 : clip.length);
            if (!fail) exchange.getResponseBody().write(clip);
            // Closing the exchange ends the response in either case.
            exchange.close();
        });
        http.start();
        return http;
    }

    private File vtt(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // Prepends the WEBVTT header and blank line a WebVTT file starts with, so callers pass
        // only cues.
        Files.write(file.toPath(), ("WEBVTT\n\n" + text).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 100 ms looper time and 10 ms real sleep, 30 s of looper time in all.
        // It then asserts, using what as the failure message.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Starts the player with the intent and links the TV with a premium account, as the phone does. */
    static TvPlayerActivity startLinked(Intent intent) throws Exception {
        StandInServer server = StandInServer.start();
        TvPlayerActivity activity = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
        TextView code = activity.findViewById(R.id.pairing_code);
        // The pairing code view must be visible and non-empty before its text is read.
        waitFor("pairing code shown", () -> code.getVisibility() == View.VISIBLE && code.length() > 0);
        server.setPremium("id-token:viewer", true);
        server.authorize(code.getText().toString(), "id-token:viewer");
        // Access counts as granted once the activity has stored its token.
        waitFor("access granted", () -> activity.hasStoredToken);
        return activity;
    }

    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Unlike the jobs tests' press, this idles the looper once instead of settling in timed
        // steps.
        ShadowLooper.idleMainLooper();
    }

    /** A linked TV playing a 60 s video with the given audio languages, handed over with one subtitle file. */
    private TvPlayerActivity play(Intent extras, String cues, String... audio) throws Exception {
        // The subtitle goes in the subs extra as a one-element array of file URIs, named with .en.
        // The caller's extras are added last, so a key given there replaces these.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(video("clip.mp4", 60000, audio)))
                .putExtra("subs", new String[] {Uri.fromFile(vtt("clip.en.vtt", cues)).toString()})
                .putExtras(extras);
        TvPlayerActivity activity = startLinked(intent);
        // Returns only when a player exists and reports STATE_READY.
        waitFor("the player is ready", () -> activity.player != null
                && activity.player.getPlaybackState() == Player.STATE_READY);
        return activity;
    }

    @Test
    public void viewIntentPlaysFromItsPositionWithSubtitlesAndReturnsTheResult() throws Exception {
        // Starts at 5 s and asks for a result when done. The only cue runs from 1 s to 9 s.
        TvPlayerActivity activity = play(new Intent().putExtra("title", "Clip").putExtra("startfrom", 5000L)
                .putExtra("return_result", true), "00:01.000 --> 00:09.000\nHello\n");
        // The clip has no audio trak, so the only track group is the subtitle file's.
        assertEquals(1, activity.player.getCurrentTracks().getGroups().size());
        long position = activity.player.getCurrentPosition();
        // The upper bound allows for playback advancing while the test waited for ready.
        assertTrue("starts at 5 s: " + position, position >= 5000 && position < 10000);

        press(activity, KeyEvent.KEYCODE_BACK);
        // Back asks whether to stop. The negative button stops, and with return_result the
        // activity finishes with a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the 60 s duration from the clip's mvhd and a position no earlier than
        // the start.
        assertEquals(60000L, result.getLongExtra("extra_duration", -1));
        assertTrue(result.getLongExtra("extra_position", -1) >= 5000);
    }

    private static void pickLanguage(String name) {
        // Clicks every child of the latest dialog's language grid whose content description equals
        // name. It then gives the looper 500 ms for the choice to take effect.
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.demo_language_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getContentDescription().toString().equals(name)) {
                grid.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** The access screen's demo button, then the translation language and the study language's video. */
    private static ActivityController<TvPlayerActivity> demoFromTheButton(String target, String video) {
        // The launch's access screen offers the demo button used here.
        ActivityController<TvPlayerActivity> controller = Robolectric.buildActivity(TvPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/film.mp4"))).setup();
        controller.get().findViewById(R.id.access_demo_button).performClick();
        // The first pick is the translation language; the second is the video, by its name in that
        // language.
        pickLanguage(target);
        // The demo languages are named in the translation language, each with its video.
        pickLanguage(video);
        return controller;
    }

    @Test
    public void theDemoButtonPlaysTheBundledVideoInTheChosenLanguages() throws Exception {
        // A translation language other than the screen's restarts the activity with the demo extras.
        TvPlayerActivity activity = demoFromTheButton("Spanish", "ingl\u00e9s. Sintel").get();
        waitFor("the demo plays", () -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY);
        // Demo mode uses Spanish as the translation language and plays a bundled resource instead
        // of the launched film.
        assertTrue(activity.demoMode);
        assertEquals("es", activity.targetLanguage);
        assertEquals(Uri.parse("android.resource://com.zenritor/2131689481"), activity.currentMedia.uri);
        // The title joins the video's name and its language as named in Spanish.
        assertEquals("Sintel - ingl\u00e9s", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());

        press(activity, KeyEvent.KEYCODE_BACK);
        // Stopping leaves demo mode and releases the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.demoMode);
        assertEquals(null, activity.player);
        // Started from the button, not on a first run, so the landing it returns to reports no first run.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("FA").stream().anyMatch(log ->
                log.msg.contains("tv_demo_youtube_landing_reached") && log.msg.contains("first_run=false")));
    }

    @Test
    public void theFirstLaunchPresentsTheDemoOnce() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The first-run preference is not set here, so this first MAIN launch presents the demo.
        TvPlayerActivity first = Robolectric.buildActivity(TvPlayerActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(first.demoMode);
        assertEquals(Uri.parse("android.resource://com.zenritor/2131689481"), first.currentMedia.uri);
        // A second launch, with a copy of the same intent, finds the demo already presented and
        // loads no media.
        TvPlayerActivity second = Robolectric.buildActivity(TvPlayerActivity.class, new Intent(launcher)).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(second.demoMode);
        assertEquals(null, second.currentMedia);
    }

    @Test
    public void theDemoTourGoesFromTheFirstPhraseToPracticeWithTheKeysItsHintsAskFor() throws Exception {
        StandInServer.start();
        TvPlayerActivity a = demoFromTheButton("Spanish", "ingl\u00e9s. Sintel").get();
        TextView source = a.findViewById(R.id.source_subtitle);
        TextView translation = a.findViewById(R.id.translated_subtitle);
        // The video's English track pauses after its first line.
        waitFor("the first phrase pauses", () -> a.demoStep == 3);
        // At step 3 the player is paused on the first phrase.
        assertFalse(a.player.isPlaying());
        // Up reveals the source line.
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, source.getVisibility());
        assertEquals("Hello.", source.getText().toString());
        // Left replays the phrase, which pauses again at step 6.
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        waitFor("the repeated phrase pauses", () -> a.demoStep == 6);
        // Down reveals the Spanish translation line.
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertEquals("the Spanish line of the demo table", "Hola.", translation.getText().toString());
        // Right continues to the second phrase, which pauses at step 9.
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("the second phrase pauses", () -> a.demoStep == 9);
        assertEquals("Thank you.", source.getText().toString());
        // Up and then OK lead to the word's dictionary translation. That arrives later, hence the
        // wait.
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        TextView word = a.findViewById(R.id.word_dictionary_translation);
        waitFor("the demo dictionary translates the word", () -> word.getText().toString().equals("gracias"));
        // Down moves the tour to step 11 with no wait.
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(11, a.demoStep);
        // OK at step 11 opens the settings dialog. After backing out of it, Right reaches
        // practice, step 14, with playback running.
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.settingsDialog.isShowing());
        a.settingsDialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("practice", 14, a.demoStep);
        assertTrue(a.player.isPlaying());
    }

    @Test
    public void transportKeysAndButtonsPauseSeekAndOpenTheMenu() throws Exception {
        // Starts at 21 s, inside a cue from 20 s to 25 s, so Left has a cue start to return to.
        TvPlayerActivity activity = play(new Intent().putExtra("startfrom", 21000L),
                "00:20.000 --> 00:25.000\nSecond line\n");
        Player player = activity.player;
        assertTrue(player.getPlayWhenReady());
        // On playing video, Right pauses instead of seeking.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse("Right pauses", player.getPlayWhenReady());
        // Play/pause toggles; the separate pause and play keys then set the state directly.
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue("the media key plays", player.getPlayWhenReady());
        press(activity, KeyEvent.KEYCODE_MEDIA_PAUSE);
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue("Play resumes", player.getPlayWhenReady());
        // The resumed local clip shows no loading spinner.
        assertFalse("without a loading spinner", activity.findViewById(R.id.loading).isShown());

        long before = player.getCurrentPosition();
        activity.findViewById(R.id.next_button).performClick();
        // The next button jumps 10 s ahead and previous goes back again, both within 500 ms.
        assertEquals(before + 10000, player.getCurrentPosition(), 500);
        activity.findViewById(R.id.previous_button).performClick();
        assertEquals(before, player.getCurrentPosition(), 500);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Left from inside the cue seeks to the cue's start at 20 s, within 200 ms.
        assertEquals("Left goes back to the cue's start", 20000, player.getCurrentPosition(), 200);

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("OK opens the player menu", activity.menuOpen);
    }


    @Test
    public void aMediaKeyThatTheMediaSessionAlsoDeliversActsOnce() throws Exception {
        // Starts at 30 s; the only cue is at 50 s.
        TvPlayerActivity activity = play(new Intent().putExtra("startfrom", 30000L), "00:50.000 --> 00:55.000\nLater\n");
        press(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        // The same rewind arrives a second time through the media session, as a system media
        // button would deliver it.
        activity.mediaSession.dispatchMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND)));
        ShadowLooper.idleMainLooper();
        // Landing at 20 s rather than 10 s shows the two deliveries count as a single 10 s rewind.
        assertEquals("Rewind goes back 10 s once", 20000, activity.player.getCurrentPosition(), 500);
    }

    /** Runs the main looper about as fast as the clock, so the stream's load retries end before the first-frame timeout. */
    private static void waitInRealTime(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 20 ms sleep and 20 ms of looper time, about 12 s. This keeps looper
        // time close to wall time for retries that run on the real clock.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void aFailedStreamIsReopenedAtItsPositionAndOneThatFailsAgainShowsTheFailure() throws Exception {
        AtomicBoolean failing = new AtomicBoolean(true);
        // Port 0 picks a free port, and every path fails while failing is true.
        HttpServer http = serve(0, mp4(60000), path -> failing.get());
        try {
            Uri stream = Uri.parse("http://127.0.0.1:" + http.getAddress().getPort() + "/clip.mp4");
            // Starts the stream at 20 s, so the position after reopening can be checked.
            TvPlayerActivity activity = startLinked(new Intent(Intent.ACTION_VIEW, stream).putExtra("startfrom", 20000L));
            // The first failed load starts recovery.
            waitInRealTime("recovery starts when the load fails", () -> activity.recoveryInProgress);
            // Letting requests succeed lets the reopened stream load.
            failing.set(false);
            waitInRealTime("the stream is reopened", () -> !activity.recoveryInProgress);
            assertEquals(Player.STATE_READY, activity.player.getPlaybackState());
            // The stream is reopened at its position or later, with no failure status shown.
            assertTrue(activity.player.getCurrentPosition() >= 20000);
            assertFalse(activity.statusText.isShown());

            // A stream that fails again after its reopening gives up and shows the failure.
            failing.set(true);
            // A new intent for a different path on the same server, which still fails.
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(stream.toString().replace("clip", "other"))));
            waitInRealTime("recovery starts again", () -> activity.recoveryInProgress);
            waitInRealTime("and gives up", () -> !activity.recoveryInProgress);
            // Recovery ends with the reopen message shown and a playback-failed analytics event.
            assertEquals(activity.getString(R.string.tv_file_reopen), activity.statusText.getText().toString());
            assertTrue(activity.statusText.isShown());
            assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("tv_playback_failed"));
            // Play after the failure loads the stream again.
            failing.set(false);
            // Play/pause after the failure loads the stream again and hides the status while it
            // loads.
            press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            assertFalse("the spinner replaces the failure message", activity.statusText.isShown());
            waitInRealTime("the stream plays again", () -> activity.player.getPlaybackState() == Player.STATE_READY);
        } finally {
            // Stops the server at once, also when an assertion fails.
            http.stop(0);
        }
    }

    /**
     * Returns the language of the first group of the given type whose first track is selected, or
     * null if none is. Only track 0 of each group is looked at.
     */
    private static String selected(Player player, int type) {
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() == type && group.isTrackSelected(0)) return group.getTrackFormat(0).language;
        }
        return null;
    }

    @Test
    public void theSubtitleTrackIsChosenForTheStudyLanguageAndFromTheSettings() throws Exception {
        // A Spanish subtitle under the subtitles key, alongside the English one play adds under
        // subs.
        Intent extras = new Intent().putExtra("subtitles", new String[] {
                Uri.fromFile(vtt("clip.es.vtt", "00:01.000 --> 00:09.000\nHola\n")).toString()});
        TvPlayerActivity activity = play(extras, "00:01.000 --> 00:09.000\nHello\n");
        // Spanish, the study language, is chosen over English with no user action.
        waitFor("the study language's track is chosen", () -> "es".equals(selected(activity.player, C.TRACK_TYPE_TEXT)));

        // OK opens the player menu, which holds the settings button.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        activity.findViewById(R.id.settings_button).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.video_tab_subtitles).performClick();
        ViewGroup grid = settings.findViewById(R.id.settings_grid);
        // The subtitles tab's first tile opens the list of choices, three here.
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(3, choices.getCount());
        List<String> events = FirebaseAnalytics.getInstance(activity).events;
        // Counts earlier rearm events, so only the one this change causes is checked.
        int rearmed = Collections.frequency(events, "tv_auto_pause_rearmed_after_track_change");
        for (int i = 0; i < choices.getCount(); i++) {
            // Clicks the choice whose text is en.
            if ("en".equals(choices.getItemAtPosition(i).toString())) shadowOf(choices).performItemClick(i);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("en", selected(activity.player, C.TRACK_TYPE_TEXT));
        // Two seconds of looper time for the delayed rearm, which must happen only once.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("auto-pause is rearmed once after the change", rearmed + 1,
                Collections.frequency(events, "tv_auto_pause_rearmed_after_track_change"));
        assertEquals("the cues are now read as English", "en", activity.sourceLanguage);
        press(activity, KeyEvent.KEYCODE_BACK);
        // Back closes the menu, and playback resumes.
        assertTrue("closing the menu resumes playback", activity.player.getPlayWhenReady());
    }

    @Test
    public void anAutomaticallyChosenTrackThatStaysSilentGivesWayToTheNextOne() throws Exception {
        // Two Spanish files: the first has one cue at 50 s, the second a cue from 1 s to 59 s.
        Intent extras = new Intent().putExtra("subtitles", new String[] {
                Uri.fromFile(vtt("late.es.vtt", "00:50.000 --> 00:55.000\nTarde\n")).toString(),
                Uri.fromFile(vtt("clip.es.vtt", "00:01.000 --> 00:59.000\nHola\n")).toString()});
        TvPlayerActivity activity = play(extras, "00:01.000 --> 00:09.000\nHello\n");
        TextView line = activity.findViewById(R.id.source_subtitle);
        // The test relies on the first Spanish file being chosen first and staying silent.
        // waitFor's 30 s of looper time leaves room past the 15 s silence.
        waitFor("after 15 s without a line the other Spanish track is chosen", () -> "Hola".equals(line.getText().toString()));
    }

    @Test
    public void theAudioTrackIsChosenForTheStudyLanguageFromTheSettingsAndAgainFromTheRecentCard() throws Exception {
        // A VIEW intent with no data shows the landing once the TV is linked.
        TvPlayerActivity activity = startLinked(new Intent(Intent.ACTION_VIEW));
        waitFor("the landing", () -> activity.findViewById(R.id.landing_panel).getVisibility() == View.VISIBLE);
        // Opening a local file starts another activity for a result. The result returns a
        // generated clip with English, then Spanish audio.
        activity.findViewById(R.id.landing_open_local_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setDataAndType(
                Uri.fromFile(video("clip.mp4", 60000, "eng", "spa")), "video/mp4"));
        // The player reports the clip's codes as en and es, and picks es as the study language.
        waitFor("the study language's audio is chosen", () -> activity.player != null
                && "es".equals(selected(activity.player, C.TRACK_TYPE_AUDIO)));
        assertEquals("no subtitle track: no cue buttons", View.GONE, activity.findViewById(R.id.next_button).getVisibility());

        activity.findViewById(R.id.settings_button).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // The playback tab's first tile lists the audio languages in track order.
        settings.findViewById(R.id.video_tab_playback).performClick();
        ((ViewGroup) settings.findViewById(R.id.settings_grid)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, choices.getCount());
        assertEquals("en", choices.getItemAtPosition(0).toString());
        // Choosing en overrides the automatic choice.
        shadowOf(choices).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals("en", selected(activity.player, C.TRACK_TYPE_AUDIO));

        press(activity, KeyEvent.KEYCODE_BACK);
        // Stopping returns to the landing, which now has a recent card for the clip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landing_settings_button).getVisibility());
        View card = activity.contentRow.getChildAt(0);
        // The card's frame is cached as thumbnails/<artwork tag>.jpg under the cache directory.
        assertTrue("the card has a frame of the video", new File(activity.getCacheDir(),
                "thumbnails/" + card.findViewById(R.id.recent_artwork).getTag() + ".jpg").isFile());
        ((View) card.getTag(R.id.recent_open)).performClick();
        waitFor("the recent card reopens it", () -> activity.player != null
                && activity.player.getPlaybackState() == Player.STATE_READY);
        // Two more seconds, so any automatic audio choice has already run before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("the saved audio track wins", "en", selected(activity.player, C.TRACK_TYPE_AUDIO));
    }

    @Test
    public void aViewIntentWithoutMediaShowsTheLandingOnceLinked() throws Exception {
        // Without data there is nothing to play, so no player or media is created.
        TvPlayerActivity activity = startLinked(new Intent(Intent.ACTION_VIEW));
        waitFor("the landing", () -> activity.findViewById(R.id.landing_panel).getVisibility() == View.VISIBLE);
        assertEquals(null, activity.player);
        assertEquals(null, activity.currentMedia);
    }

    @Test
    public void theStremioButtonStartsStremio() throws Exception {
        TvPlayerActivity activity = startLinked(new Intent(Intent.ACTION_VIEW));
        waitFor("the landing", () -> activity.findViewById(R.id.landing_panel).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.landing_open_stremio_button).performClick();
        // Not installed: the status line says so, drawn after (above) the landing that would cover it.
        assertEquals("Stremio is not installed on this TV.", activity.statusText.getText().toString());
        assertTrue(activity.statusText.isShown());
        ViewGroup root = (ViewGroup) activity.statusText.getParent();
        // The status view comes after the landing panel in their parent, so it is drawn above it.
        assertTrue(root.indexOfChild(activity.statusText) > root.indexOfChild(activity.findViewById(R.id.landing_panel)));

        // Registers a launcher activity for the package the button looks for, so the second click
        // resolves and starts it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.stremio.one");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.stremio.one";
        info.activityInfo.name = "com.stremio.one.MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        activity.findViewById(R.id.landing_open_stremio_button).performClick();
        assertEquals("com.stremio.one", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
