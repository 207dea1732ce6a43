/*
 * Hosts a TV remote-driven video screen with a timed subtitle list, and also builds its own launch
 * intent and turns pasted video links into checked 11-character ids. Before any resources load,
 * attachBaseContext picks the UI locale from stored language preferences. dispatchKeyEvent sends
 * each remote key through one of three layers: an overlay mode for search and summary, the
 * on-screen controls while they are visible, and shortcuts used while the controls are hidden,
 * such as jumping back to the current subtitle. These layers share positionMs, the cue list and
 * cueIndex, mode, focusedViewId, and a set of handler tasks that key presses cancel or post on the
 * main thread.
 */
package com.zenritor.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.m_2;

import com.zenritor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.tv2.Analytics;
import app.tv2.FlaggedTextPair;
import app.tv2.TextSpan;
import app.tv2.SubtitleCue;
import app.tv2.TvYouTubeSupport;
import app.tv2.TvYouTubeTask;

public final class TvYouTubeActivity extends ComponentActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Values of mode. MODE_IDLE means no overlay is open, and it is the only mode in which keys
     * reach the control and shortcut handling below.
     */
    private static final int MODE_IDLE = 1;
    private static final int MODE_SEARCH = 2;
    private static final int MODE_SESSION_SUMMARY = 3;

    // Player state value reported while the video is playing.
    private static final int PLAYER_STATE_PLAYING = 1;

    /**
     * Playback position in milliseconds, used as the origin for seeks and as the lookup key for
     * subtitle cues.
     */
    public long positionMs;
    public int sessionCount;
    public boolean controlsVisible;
    /**
     * Bound to the main looper so every posted or removed task runs on the UI thread, together
     * with the key handling.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timed subtitle cues. The binary search in dispatchKeyEvent assumes they are sorted by
     * startMs.
     */
    public final ArrayList<SubtitleCue> cues;
    public final ArrayList<TextSpan> searchResults;
    public final String currentTitle;
    public String highlightText;
    public final int initialMode;
    /**
     * Index into cues of the active cue, or -1 when none is known; seekTo resets it so the next
     * lookup searches again.
     */
    public int cueIndex;
    /**
     * Selected entry in searchResults, or -1 before any selection has been made.
     */
    public int resultIndex;
    /**
     * Id of the control treated as focused. Enter/center actions and D-pad focus moves are chosen
     * by comparing against it.
     */
    public int focusedViewId;
    public int mode;
    public final TvYouTubeTask hideControlsTask;
    public final TvYouTubeTask updateTask;
    public final TvYouTubeTask idleTask;
    public final TvYouTubeTask retryTask;

    public TvYouTubeActivity() {
        SystemClock.elapsedRealtime();
        cues = new ArrayList<>();
        new LinkedHashMap<>();
        new ArrayList<>();
        searchResults = new ArrayList<>();
        UUID.randomUUID().toString();
        currentTitle = "";
        highlightText = "";
        FlaggedTextPair empty = FlaggedTextPair.EMPTY;
        initialMode = -1;
        cueIndex = -1;
        SystemClock.elapsedRealtime();
        resultIndex = -1;
        focusedViewId = R.id.youtube_settings;
        new LinkedHashSet<>();
        mode = MODE_IDLE;
        // idleTask and retryTask are built with the same code but are separate instances.
        // Handler.removeCallbacks matches by instance, so either one can be cancelled without
        // touching the other.
        hideControlsTask = new TvYouTubeTask(this, 1);
        updateTask = new TvYouTubeTask(this, 2);
        idleTask = new TvYouTubeTask(this, 3);
        retryTask = new TvYouTubeTask(this, 3);
        new m_2(11, this);
    }

    /**
     * Null title and language arguments become empty strings, so the receiving side can read those
     * extras without null checks; videoId is passed through unchanged.
     */
    public static Intent createIntent(TvPlayerActivity activity, String videoId, String title,
            String sourceLanguage, String targetLanguage) {
        return new Intent(activity, TvYouTubeActivity.class)
                .putExtra("com.zenritor.tv.extra.YOUTUBE_VIDEO_ID", videoId)
                .putExtra("com.zenritor.tv.extra.YOUTUBE_TITLE", title == null ? "" : title)
                .putExtra("com.zenritor.tv.extra.YOUTUBE_SOURCE_LANGUAGE",
                        sourceLanguage == null ? "" : sourceLanguage)
                .putExtra("com.zenritor.tv.extra.YOUTUBE_TARGET_LANGUAGE",
                        targetLanguage == null ? "" : targetLanguage)
                .putExtra("com.zenritor.tv.extra.YOUTUBE_VIDEO_CATALOG_SOURCE", "tv_linked_library");
    }

    // Extracts the video id from youtu.be, watch, shorts and embed links.
    public static String extractVideoId(Uri uri) {
        // Any input that does not produce a valid id returns null, including a null Uri, an
        // unknown host, and a matching host with no id in it.
        if (uri == null) {
            return null;
        }
        String host;
        if (uri.getHost() == null) {
            host = "";
        } else {
            // Locale.ROOT keeps the lowercasing independent of the device language, so
            // locale-specific case rules cannot break the host comparison.
            host = uri.getHost().toLowerCase(Locale.ROOT);
        }
        String videoId;
        if ("youtu.be".equals(host)) {
            videoId = uri.getLastPathSegment();
        } else if (!host.equals("youtube.com") && !host.endsWith(".youtube.com")) {
            videoId = null;
        } else {
            videoId = uri.getQueryParameter("v");
            // When there is no usable v parameter, the path is tried instead. For example,
            // /shorts/abcdefghijk has the segments [shorts, abcdefghijk], so the second segment
            // becomes the id.
            if (videoId == null || videoId.isEmpty()) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() >= 2
                        && ("shorts".equals(pathSegments.get(0)) || "embed".equals(pathSegments.get(0)))) {
                    videoId = pathSegments.get(1);
                }
            }
        }
        // Every candidate passes the same check, so a watch link whose v value is 12 characters
        // long is rejected just like a foreign host.
        if (isValidVideoId(videoId)) {
            return videoId;
        }
        return null;
    }

    public static boolean isValidVideoId(String videoId) {
        // matches() tests the whole string, so the id must be exactly 11 characters, each one a
        // letter, digit, underscore or hyphen.
        return videoId != null && videoId.matches("[A-Za-z0-9_-]{11}");
    }

    @Override
    public final void attachBaseContext(Context c) {
        // Applies the user's native language (explicit override first) to the UI locale,
        // falling back to the system locale.
        SharedPreferences prefs =
                c.getSharedPreferences("dualsub_tv_entitlement", Context.MODE_PRIVATE);
        // An empty locale list falls back to Locale.getDefault(), and "en" is used only when no
        // locale object is available.
        Locale systemLocale =
                c.getResources().getConfiguration().getLocales().isEmpty()
                        ? Locale.getDefault() : c.getResources().getConfiguration().getLocales().get(0);
        String systemLang = systemLocale != null
                ? TvYouTubeSupport.normalizeLanguageOrDefault(systemLocale.toLanguageTag()) : "en";
        String nativeOverride = prefs.getString("native_language_override", null);
        // A stored value that is blank or only whitespace counts as unset, so the lookup moves on
        // to native_language and then to the system language.
        String lang = nativeOverride != null && !nativeOverride.trim().isEmpty()
                ? TvYouTubeSupport.normalizeLanguageOrDefault(nativeOverride)
                : null;
        if (lang == null) {
            String nativeLanguage = prefs.getString("native_language", null);
            lang = nativeLanguage != null && !nativeLanguage.trim().isEmpty()
                    ? TvYouTubeSupport.normalizeLanguageOrDefault(nativeLanguage)
                    : systemLang;
        }
        // The copied configuration changes only locale and layout direction. Setting the layout
        // direction lets right-to-left languages mirror the layout.
        Configuration config = new Configuration(c.getResources().getConfiguration());
        Locale locale = Locale.forLanguageTag(lang);
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        // The context has to be swapped before super.attachBaseContext, because resources resolve
        // through whichever context is attached there.
        super.attachBaseContext(c.createConfigurationContext(config));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // A first press is ACTION_DOWN with repeat count 0, so key-ups and auto-repeats from a
        // held key do not count. Each first press cancels the pending idleTask and posts a fresh
        // task.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            handler.removeCallbacks(idleTask);
            handler.post(new TvYouTubeTask(this, 0));
        }
        // While an overlay is open, every navigation key is consumed here, key-ups and repeats
        // included, so none of them reach the controls or the shortcuts below.
        if (mode != MODE_IDLE
                && (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // Back or D-pad down closes the overlay: it counts another session, returns to
                // MODE_IDLE, and clears the results, the selection and the highlight text.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (mode == MODE_IDLE) {
                        return true;
                    }
                    sessionCount++;
                    mode = MODE_IDLE;
                    searchResults.clear();
                    resultIndex = -1;
                    highlightText = "";
                    FlaggedTextPair empty = FlaggedTextPair.EMPTY;
                    throw null;
                }
                int currentMode = mode;
                if (currentMode == MODE_SEARCH) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        moveSelection(-1);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        moveSelection(1);
                        return true;
                    }
                    // Keys other than center and enter are swallowed, and so is any key when
                    // searchResults is empty.
                    if ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)
                            || searchResults.isEmpty()) {
                        return true;
                    }
                    // The range check means center pressed before any left/right move (resultIndex
                    // -1) selects nothing and changes no mode.
                    if (resultIndex >= 0 && resultIndex < searchResults.size()) {
                        TextSpan selected = searchResults.get(resultIndex);
                        mode = MODE_SESSION_SUMMARY;
                        throw null;
                    }
                    return true;
                }
                if (currentMode == MODE_SESSION_SUMMARY) {
                    throw null;
                }
            }
            return true;
        }
        // With the controls showing, Back hides them, Menu and the navigation keys act on the
        // focused control, media keys are swallowed, and all other keys go to the default
        // dispatch.
        if (controlsVisible) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && controlsVisible) {
                    controlsVisible = false;
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (focusedViewId == R.id.youtube_back) {
                            throw null;
                        }
                        if (focusedViewId == R.id.youtube_native_controls) {
                            // The native-controls button is triggered through its own click
                            // handler instead of being handled here.
                            findViewById(R.id.youtube_native_controls).performClick();
                            return true;
                        }
                        if (focusedViewId == R.id.youtube_settings) {
                            throw null;
                        }
                        if (focusedViewId == R.id.youtube_previous) {
                            throw null;
                        }
                        if (focusedViewId == R.id.youtube_repeat) {
                            throw null;
                        }
                        if (focusedViewId == R.id.youtube_next) {
                            throw null;
                        }
                        if (focusedViewId == R.id.youtube_play) {
                            controlsVisible = false;
                            throw null;
                        }
                    } else {
                        View nextFocus;
                        if (focusedViewId == R.id.youtube_settings) {
                            // From settings, only D-pad down moves focus, to the native-controls
                            // button; the other directions leave nextFocus null.
                            nextFocus = keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                                    ? findViewById(R.id.youtube_native_controls) : null;
                        } else {
                            if (focusedViewId == R.id.youtube_seek) {
                                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    // Left and right on the seek control move ten seconds back or
                                    // forward from positionMs.
                                    seekTo(positionMs - 10000L, false);
                                    throw null;
                                }
                                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    seekTo(positionMs + 10000L, false);
                                    throw null;
                                }
                            }
                            nextFocus = null;
                        }
                        if (nextFocus != null) {
                            focusedViewId = nextFocus.getId();
                            // The focus request is posted so it runs after the current key
                            // dispatch finishes, not while it is still in progress.
                            nextFocus.post(() -> nextFocus.requestFocus());
                            return true;
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }
        // Controls are hidden
        int playerState = initialMode;
        // With the controls hidden, non-D-pad keys are handled on first press only. Center, enter
        // and menu bring the controls up, media keys toggle playback, and the D-pad keys below act
        // as subtitle and navigation shortcuts.
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP
                && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
                return super.dispatchKeyEvent(event);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MENU) {
                if (!controlsVisible) {
                    controlsVisible = true;
                    if (playerState == PLAYER_STATE_PLAYING) {
                        throw null;
                    }
                    // When playback is not in the playing state, the pending auto-hide is
                    // cancelled so the controls stay up.
                    handler.removeCallbacks(hideControlsTask);
                    throw null;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // PLAY acts only when not playing and PAUSE only when playing, while PLAY_PAUSE
                // always goes through resetPlaybackFromPause.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY && playerState != PLAYER_STATE_PLAYING) {
                    resetPlaybackFromPause();
                    throw null;
                }
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE && playerState == PLAYER_STATE_PLAYING) {
                    resetPlaybackFromPause();
                    throw null;
                }
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    resetPlaybackFromPause();
                    throw null;
                }
            } else {
                throw null;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (TextUtils.isEmpty(currentTitle)) {
                        throw null;
                    }
                    throw null;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    throw null;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (!cues.isEmpty()) {
                        // A known in-range cueIndex is used directly, and the search below runs
                        // only when no current cue is known.
                        if (cueIndex >= 0 && cueIndex < cues.size()) {
                            String text = cues.get(cueIndex).text;
                            throw null;
                        }
                        long position = positionMs;
                        // Binary search for the cue covering the position (with 80 ms tolerance).
                        int low = 0;
                        int high = cues.size() - 1;
                        int found = -1;
                        while (low <= high) {
                            int mid = (low + high) >>> 1;
                            SubtitleCue cue = cues.get(mid);
                            // A cue matches when startMs <= position <= endMs + 80. For example, a
                            // cue from 1000 to 2000 still matches at 2050, so a press just after a
                            // line ends repeats that line.
                            if (position < cue.startMs) {
                                high = mid - 1;
                            } else if (position <= cue.endMs + 80L) {
                                found = mid;
                                break;
                            } else {
                                low = mid + 1;
                            }
                        }
                        int index = found;
                        // When no cue covers the position, the latest cue starting at or before it
                        // is used. With cue starts 1000 and 3000 and position 500, no cue
                        // qualifies and index stays 0, the first cue.
                        if (index < 0) {
                            // Fall back to the last cue that started at or before the position.
                            index = cues.isEmpty() ? -1 : 0;
                            for (int i = cues.size() - 1; i >= 0; i--) {
                                if (cues.get(i).startMs <= position) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        if (index >= 0) {
                            // Seeks to the start of the chosen cue with scheduleEndResume set to
                            // true.
                            seekTo(cues.get(index).startMs, true);
                            throw null;
                        }
                    }
                    if (controlsVisible) {
                        Analytics.params("action", "repeat_subtitle");
                        throw null;
                    }
                    throw null;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // When playback is not in the playing state, pending retry and idle tasks are
                    // cancelled first.
                    if (playerState != PLAYER_STATE_PLAYING) {
                        cancelPendingCallbacks();
                        throw null;
                    }
                    if (controlsVisible) {
                        Analytics.params("action", "continue");
                        throw null;
                    }
                    throw null;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Moves the search selection by delta with wraparound. Adding the list size keeps the left
     * operand of % non-negative, because Java's % can return negative values.
     */
    public final void moveSelection(int delta) {
        if (searchResults.isEmpty()) {
            return;
        }
        // From no selection (-1), a step of +1 gives (-1 + 1 + 3) % 3 = 0, the first item of a
        // three-item list. A step of -1 starts from 0 and gives (0 - 1 + 3) % 3 = 2, the last
        // item.
        int start = resultIndex < 0 && delta < 0 ? 0 : resultIndex;
        resultIndex = (start + delta + searchResults.size()) % searchResults.size();

        if (mode == MODE_SEARCH && !searchResults.isEmpty()) {
            // The index is clamped to the list bounds before it is used to read an entry.
            resultIndex = Math.max(0, Math.min(resultIndex, searchResults.size() - 1));
            TextSpan selected = searchResults.get(resultIndex);
            SpannableString spannable = new SpannableString(highlightText);
            spannable.setSpan(new BackgroundColorSpan(Color.argb(220, 139, 92, 246)), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            throw null;
        }
    }

    /**
     * Cancels the pending retryTask and idleTask, so neither runs after this call.
     */
    public final void cancelPendingCallbacks() {
        handler.removeCallbacks(retryTask);
        handler.removeCallbacks(idleTask);
        SystemClock.elapsedRealtime();
        throw null;
    }

    @Override public final void onCreate(Bundle b) { super.onCreate(b); finish(); }
    @Override public final void onDestroy() { super.onDestroy(); }
    @Override public final void onStart() { super.onStart(); }
    @Override public final void onStop() { super.onStop(); }

    public final void seekTo(long ms, boolean scheduleEndResume) {
        long duration = Math.max(0L, 0L);
        // The target is clamped so it never goes below zero. For example, a seek of ten seconds
        // back from 4000 ms asks for -6000 and lands on 0.
        positionMs = Math.max(0L, duration > 0L ? Math.min(ms, duration) : ms);

        // Clearing the cue index makes the next subtitle lookup search from the new position
        // instead of reusing the old cue.
        cueIndex = -1;

        // Any pending retryTask is dropped, so it cannot act on a position from before the seek.
        handler.removeCallbacks(retryTask);
        SystemClock.elapsedRealtime();
        throw null;
    }

    public final void resetPlaybackFromPause() {
        // Outside the playing state, pending retry and idle tasks are cancelled before playback
        // resumes.
        if (initialMode == PLAYER_STATE_PLAYING) {
            throw null;
        }
        cancelPendingCallbacks();
        throw null;
    }
}
