/*
 * Robolectric tests for TvWebVideoActivity under a landscape television configuration. start
 * builds the activity and idles the looper; open reports page start and finish through the
 * captured WebViewClient; answer passes a value to the callback of the last evaluated script. Each
 * test triggers a script, checks its text, then answers as the page would and checks the
 * activity's response. The cases cover keeping browsing on YouTube, typed video ids, D-pad keys,
 * study mode with dual subtitles, the settings dialog and a WebView too old to run.
 */
package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenritor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** The test plays the page's part: it calls the WebViewClient and answers the scripts' callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvWebVideoActivityTest {
    /**
     * The watch URL a bare typed id expands to, and the page that turns study mode on.
     */
    private static final String WATCH = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";

    private static TvWebVideoActivity start() {
        TvWebVideoActivity activity = Robolectric.buildActivity(TvWebVideoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ShadowWebView web(TvWebVideoActivity activity) {
        return shadowOf(activity.webView);
    }

    /** The page loads and finishes as the WebView would report it. */
    private static void open(TvWebVideoActivity activity, String url) {
        activity.webView.loadUrl(url);
        WebViewClient client = web(activity).getWebViewClient();
        client.onPageStarted(activity.webView, url, null);
        client.onPageFinished(activity.webView, url);
    }

    private static void answer(TvWebVideoActivity activity, String value) {
        ValueCallback<String> callback = web(activity).getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue(value);
    }

    private static String status(TvWebVideoActivity activity) {
        return activity.statusView.getText().toString();
    }

    @Test
    public void browseKeepsToYouTubeAndOpensTypedVideos() {
        TvWebVideoActivity activity = start();
        // A new activity opens the YouTube home page.
        assertEquals("https://www.youtube.com/", web(activity).getLastLoadedUrl());
        WebViewClient client = web(activity).getWebViewClient();
        // Returning true for a main-frame request to a foreign host means the WebView does not
        // load it.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("https://evil.example/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }));
        // A page start on a foreign host still shows the invalid-address status.
        client.onPageStarted(activity.webView, "https://evil.example/", null);
        assertEquals(activity.getString(R.string.web_invalid), status(activity));

        activity.urlInput.setText("dQw4w9WgXcQ");
        // Action code 2 is EditorInfo.IME_ACTION_GO; a bare eleven-character id is expanded to
        // WATCH and loaded.
        activity.urlInput.onEditorAction(2);
        assertEquals(WATCH, web(activity).getLastLoadedUrl());
        // Cleared so the next assertion sees a fresh invalid status from the second entry.
        activity.statusView.setText("");
        activity.urlInput.setText("not a video");
        activity.urlInput.onEditorAction(2);
        assertEquals(activity.getString(R.string.web_invalid), status(activity));
        // Invalid text loads nothing, so the last loaded URL is still WATCH.
        assertEquals(WATCH, web(activity).getLastLoadedUrl());

        // The account button asks the navigation script; "false" (no account menu) opens the feed.
        ((Button) activity.toolbar.getChildAt(3)).performClick();
        // Toolbar child 3 is the account button; it runs the navigation script with 'account'
        // before deciding where to go.
        assertTrue(web(activity).getLastEvaluatedJavascript().endsWith(")('account')"));
        answer(activity, "false");
        assertEquals("https://m.youtube.com/feed/you", web(activity).getLastLoadedUrl());
    }

    @Test
    public void dpadKeysBecomePageNavigation() {
        TvWebVideoActivity activity = start();
        // The platform WebView takes focus and has the size of its frame; the shadow does neither,
        // so a focusable child stands for the focused page, and the frame is set by hand.
        View page = new View(activity);
        page.setFocusableInTouchMode(true);
        activity.webView.addView(page);
        page.requestFocus();
        // The frame is sized to the root layout so the width sent back in the keyboard answer
        // matches the page.
        activity.webView.setRight(activity.rootLayout.getWidth());
        activity.webView.setBottom(activity.rootLayout.getHeight());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The centre key becomes the navigation script called with "enter".
        assertEquals("(" + activity.navigationScript + ")(\"enter\")", web(activity).getLastEvaluatedJavascript());
        // A text field answers with where to tap; the activity taps it and opens the keyboard.
        answer(activity, "{\"type\":\"keyboard\",\"x\":10,\"y\":10,\"viewportWidth\":" + activity.webView.getWidth() + "}");
        // 100 ms lets the delayed tap and keyboard request run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        InputMethodManager ime = activity.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(ime).isSoftInputVisible());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(web(activity).getLastEvaluatedJavascript().endsWith(")(\"up\")"));
        answer(activity, "false");
        assertTrue("nothing above on the page: the address field", activity.urlInput.hasFocus());

        activity.toolbar.setVisibility(View.GONE);
        // With the toolbar hidden, the menu key brings it back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void studyModeShowsDualSubtitlesAndSendsCommands() throws Exception {
        // Translation of the caption text is fetched from this server.
        server.StandInServer.start();
        // Written before start so the activity reads Spanish as the target language.
        RuntimeEnvironment.getApplication().getSharedPreferences("dualsub_tv_playback", 0).edit()
                .putString("target_language_override", "es").apply();
        TvWebVideoActivity activity = start();
        open(activity, "https://consent.youtube.com/m");
        assertFalse(activity.studyActive);
        // A consent page leaves study mode off and only injects the caption buffer script.
        assertEquals(activity.readAsset("caption-track-buffer.js"), web(activity).getLastEvaluatedJavascript());

        open(activity, WATCH);
        assertTrue(activity.studyActive);
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        // 500 ms lets the first study poll fire.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String poll = web(activity).getLastEvaluatedJavascript();
        assertTrue(poll.contains("(" + activity.studyPlaybackScript + ")(\"poll\",false,"));
        // One evaluated poll carries both the playback script with "poll" and the caption context
        // script.
        assertTrue(poll.contains("(" + activity.captionContextScript + ")("));
        // What the scripts report: the player's state, the caption showing now and its neighbours.
        answer(activity, JSONObject.quote("{\"play\":{\"paused\":false,\"time\":11,\"duration\":100},"
                + "\"cue\":{\"key\":\"dQw4w9WgXcQ:10:14\",\"text\":\"hello world\",\"context\":"
                + "[{\"key\":\"dQw4w9WgXcQ:10:14\",\"text\":\"hello world\"},{\"key\":\"dQw4w9WgXcQ:14:16\",\"text\":\"my friend\"}]},"
                + "\"track\":{\"id\":\"dQw4w9WgXcQ\"},\"title\":\"Song - YouTube\"}"));
        // The translation arrives from another thread, so the loop waits up to 250 × 20 ms = 5 s,
        // idling the looper each time.
        for (int i = 0; i < 250 && activity.translatedSubtitleView.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("hello world", activity.sourceSubtitleView.getText().toString());
        assertEquals("hola mundo", activity.translatedSubtitleView.getText().toString());
        assertEquals(View.VISIBLE, activity.translatedSubtitleView.getVisibility());
        // The " - YouTube" suffix is cut from the page title, leaving "Song".
        assertEquals("Song", activity.titleView.getText().toString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // In study mode the right key sends "toggle" with a null argument.
        assertTrue(web(activity).getLastEvaluatedJavascript().startsWith("(" + activity.studyPlaybackScript + ")(\"toggle\",null,"));
        activity.findViewById(R.id.previous_button).performClick();
        // The previous button sends "seek" with 1.0 to the playback script.
        assertTrue(web(activity).getLastEvaluatedJavascript().contains(")(\"seek\",1.0,"));
    }

    @Test
    public void settingsChangeTheStudySettings() {
        TvWebVideoActivity activity = start();
        open(activity, WATCH);
        activity.findViewById(R.id.settings_button).performClick();
        assertTrue(activity.settingsDialog.isShowing());
        GridLayout grid = activity.settingsDialog.findViewById(R.id.settings_grid);
        // The first tab shows six settings; index 1 is auto-pause and index 0 is sound.
        assertEquals(6, grid.getChildCount());

        grid.getChildAt(1).performClick(); // auto-pause
        assertEquals(activity.getString(R.string.enabled), ((TextView) grid.getChildAt(1).findViewById(R.id.setting_value)).getText().toString());
        grid.getChildAt(0).performClick(); // sound
        // Sound is not toggled locally: audioScript reports the result and the answer is saved
        // under audio_muted in the activity's preferences.
        assertEquals("(" + activity.audioScript + ")('toggle')", web(activity).getLastEvaluatedJavascript());
        answer(activity, "{\"muted\":true}");
        assertTrue(activity.getPreferences(0).getBoolean("audio_muted", false));

        activity.settingsDialog.findViewById(R.id.video_tab_translation).performClick();
        // The translation tab replaces the grid's children with four settings.
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(0).performClick(); // translation language
        ((AlertDialog) activity.dialog).getListView().performItemClick(null, 2, 2);
        assertEquals("fr", activity.translationLanguage);

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String poll = web(activity).getLastEvaluatedJavascript();
        // After a settings change the next poll first applies the study settings, then runs
        // 'ensure', then polls with true and builds the game state for "fr".
        assertTrue(poll.startsWith("(()=>{(" + activity.applyStudySettingsScript + ")({youtubeSubtitleSyncOffsetSeconds:"));
        assertTrue(poll.contains(")('ensure',true);const play=(" + activity.studyPlaybackScript + ")(\"poll\",true,"));
        assertTrue(poll.contains("(" + activity.gameStudyStateScript + ")(\"fr\","));
    }

    @Test
    public void anOldWebViewAsksForAnUpdate() {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.google.android.webview";
        old.versionName = "100.0.4896.127";
        // The reported WebView package version 100 counts as too old.
        ShadowWebView.setCurrentWebViewPackage(old);
        TvWebVideoActivity activity = Robolectric.buildActivity(TvWebVideoActivity.class).setup().get();
        assertTrue(activity.dialog.isShowing());
        // The update dialog appears and no WebView is created.
        assertEquals(null, activity.webView);
        ((AlertDialog) activity.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
