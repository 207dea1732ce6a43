/*
 * Handles several callbacks for the TV player activity. A string value opens the demo language
 * picker. Remote-command results are de-duplicated through the settings store and checked against
 * the session id before they reach handleRemoteCommand. Activity results are routed by the mode
 * field. The remote-command poll keeps itself going: onRemoteCommandFinished stores the last
 * command id, reports state and schedules the next round, waits longer after an error and starts a
 * relink on an HTTP_401 or HTTP_403 result. Mode 1 turns a picked local video into a playback
 * intent filled in from watch history.
 */
package app.tv2;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

import app.translate.holder.SwitchableHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TvPlayerHandler implements d.b_2, StringListener {
    /**
     * Chooses the branch in e: 1 for the local video picker, 5 for a result intent to handle, and
     * anything else for the pairing result.
     */
    public final int mode;
    public final TvPlayerActivity activity;

    public TvPlayerHandler(final TvPlayerActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onValue(final String s) {
        final long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
        final TvPlayerActivity activity = this.activity;
        // The catalog holder's first element supplies the languages; copying it into a new
        // ArrayList keeps the holder's own list apart from the one handed to the picker.
        final SwitchableHolder loadSession = TvYouTubeSupport.loadDemoCatalog(activity);
        List list;
        if (loadSession == null) {
            list = Collections.emptyList();
        }
        else {
            list = new ArrayList<>((List) loadSession.first);
        }
        // A null or empty catalog falls back to the language keys of
        // SintelTranslations.sintelTracks.
        if (list.isEmpty()) {
            final List lines = SintelTranslations.supportedLanguages;
            list = new ArrayList<>(SintelTranslations.sintelTracks.keySet());
        }
        activity.analytics.logEvent("tv_demo_language_picker_shown", Analytics.params("language_count", list.size(), "target_language", s, "pairing_code_visible", activity.pairingCodeText.getVisibility() == View.VISIBLE));
        // s is used both as the picker's target language and as the value given to
        // TvLanguageCallback.
        activity.showLanguagePickerDialog(R.string.demo_choose_language, list, activity.studyLanguage, true, s, new TvLanguageCallback(activity, s, 0));
    }

    public boolean tryHandleRemoteCommand(final RemoteCommand command) {
        final TvPlayerActivity activity = this.activity;
        // A command is acted on only when the activity has started, a token is stored, the
        // settings store exists and a session id is known; otherwise this returns false.
        if (activity.activityStarted && activity.hasStoredToken && activity.settingsStore != null && !activity.sessionId.isEmpty()) {
            if (activity.analytics != null) {
                activity.analytics.logEvent("tv_remote_command_received", Analytics.params("command", command.command, "command_transport", "lan", "session_available", true));
            }
            // A false result from markRemoteCommandApplied is treated as a repeat: the command
            // counts as handled without being applied again. The id is recorded before the session
            // check, so a command for another session is marked too, and a later call with the
            // same id returns true.
            if (!activity.settingsStore.markRemoteCommandApplied(command.commandId)) {
                return true;
            }
            // A session mismatch returns false and leaves the command unhandled here.
            if (ApiClient.matchesCommand(command, this.activity.sessionId)) {
                this.activity.handleRemoteCommand(command);
                return true;
            }
        }
        return false;
    }

    public void onRemoteCommandFinished(RemoteCommand command, final String s) {
        final long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
        final TvPlayerActivity activity = this.activity;
        // A finishing, destroyed or stopped activity ends the poll loop, because nothing is
        // rescheduled.
        if (activity.isFinishing() || activity.isDestroyed() || !activity.activityStarted) {
            return;
        }
        if (s != null) {
            final String upperCase = s.trim().toUpperCase();
            // s carries an error code. An auth failure is matched after trimming and upper-casing,
            // so " http_401" counts too. It starts a relink and retries in 5 seconds without
            // touching the command or reporting state.
            if ("HTTP_401".equals(upperCase) || "HTTP_403".equals(upperCase)) {
                activity.tryRelinkDevice();
                activity.scheduleWordLookup(5000L);
                return;
            }
        }
        // Any other error still processes a command if one came back.
        if (command != null) {
            final String id = command.commandId;
            // The id is the cursor of the next command poll (TvPlayerTask 0 sends it as "after").
            activity.remoteSessionKey = id;
            activity.analytics.logEvent("tv_remote_command_received", Analytics.params("command", command.command, "session_available", !activity.sessionId.isEmpty()));
            // Duplicates and session mismatches are only logged; the poll cursor has already moved
            // past them.
            if (!activity.settingsStore.markRemoteCommandApplied(id)) {
                activity.analytics.logEvent("tv_remote_command_ignored", Analytics.params("command", command.command, "failure_reason", "duplicate"));
                Log.i("DualSubTvPlayer", "remote_command_ignored reason=duplicate command=" + command.command);
            }
            else if (ApiClient.matchesCommand(command, activity.sessionId)) {
                activity.handleRemoteCommand(command);
            }
            else {
                activity.analytics.logEvent("tv_remote_command_ignored", Analytics.params("command", command.command, "failure_reason", "session_mismatch"));
                Log.i("DualSubTvPlayer", "remote_command_ignored reason=session_mismatch command=" + command.command);
            }
        }
        // State is reported after every non-auth result, whether or not a command arrived.
        activity.reportRemoteState(false);
        long n;
        // A success (null s) polls again after 250 ms; any other error backs off to 2000 ms.
        if (s == null) {
            n = 250L;
        }
        else {
            n = 2000L;
        }
        activity.scheduleWordLookup(n);
    }

    @Override
    public void e(final Object o) {
        final int mode = this.mode;
        int subtitleTrackIndex = -1;
        final TvPlayerActivity activity = this.activity;
        switch (mode) {
            default: {
                // m is compared with -1 to tell the two outcomes apart; in both cases the activity
                // is marked as no longer in the foreground.
                final d.a_2 activityResult = (d.a_2) o;
                final long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                final int resultCode = activityResult.m;
                activity.isInForeground = false;
                if (resultCode == -1) {
                    // On -1 the pairing timeout is cancelled, the pairing session is cleared and
                    // lastDurationIndex is bumped. Then the stored launch intent is handled again,
                    // or the activity's own intent when none was stored.
                    activity.mainHandler.removeCallbacks(activity.pairingTimeoutRunnable);
                    activity.pairingSession = null;
                    ++activity.lastDurationIndex;
                    Intent launchIntent;
                    if ((launchIntent = activity.launchIntent) == null) {
                        launchIntent = activity.getIntent();
                    }
                    activity.handleIntent(launchIntent);
                    return;
                }
                // In any other case, a pairing that is still in progress gets an immediate retry.
                if (activity.pairingSession != null) {
                    activity.scheduleSeekRetry(0L);
                }
                return;
            }
            case 5: {
                final d.a_2 activityResult = (d.a_2) o;
                final long[] retryDelaysMs2 = TvPlayerActivity.retryDelaysMs;
                // Only a -1 result that carries an Intent replaces the activity's intent and is
                // handled; anything else is ignored.
                if (activityResult.m == -1 && activityResult.n != null) {
                    activity.setIntent(activityResult.n);
                    activity.handleIntent2(activityResult.n);
                    return;
                }
                return;
            }
            case 1: {
                final d.a_2 activityResult = (d.a_2) o;
                final long[] retryDelaysMs3 = TvPlayerActivity.retryDelaysMs;
                Intent data;
                // A result other than -1, or one with no data URI, counts as a cancelled pick: the
                // resume state is cleared, and focus returns to the open-local button if the
                // search panel is visible.
                if (activityResult.m == -1) {
                    data = activityResult.n;
                }
                else {
                    data = null;
                }
                Uri data2;
                if (data == null) {
                    data2 = null;
                }
                else {
                    data2 = data.getData();
                }
                if (data2 == null) {
                    activity.resumeState = null;
                    activity.analytics.logEvent("tv_local_picker_closed", Analytics.params("event_result", "cancelled"));
                    if (activity.searchPanel.getVisibility() == View.VISIBLE) {
                        activity.openLocalButton.requestFocus();
                    }
                    return;
                }
                // When restartWithReason returns true, processing of this result stops here.
                if (activity.restartWithReason("local_video")) {
                    return;
                }
                final int flags = data.getFlags();
                int n;
                // 0x41 keeps the read-grant and persistable-grant intent bits. Only when both are
                // set (65) is a persistable read permission taken, and a failure to take it is
                // only logged. n keeps whichever of the two bits were present and is copied onto
                // the new intent either way.
                if ((n = (flags & 0x41)) == 65) {
                    try {
                        activity.getContentResolver().takePersistableUriPermission(data2, 1);
                    }
                    catch (final SecurityException | IllegalArgumentException ex) {
                        Log.i("DualSubTvPlayer", "local_video_permission_not_persistable scheme=" + data2.getScheme());
                    }
                }
                final String type = data.getType();
                String s;
                // The title comes from the title extra, then the URI's last path segment, then a
                // generic string resource.
                if (TextUtils.isEmpty(s = data.getStringExtra("android.intent.extra.TITLE"))) {
                    s = data2.getLastPathSegment();
                }
                String string;
                if (TextUtils.isEmpty(s)) {
                    string = activity.getString(R.string.tv_local_picker_video);
                }
                else {
                    string = s;
                }
                final Intent putExtra = new Intent("android.intent.action.VIEW").setDataAndType(data2, TextUtils.isEmpty(type) ? "video/*" : type).addFlags(n).putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true).putExtra("title", string);
                final MediaSource2 fromIntent = MediaSource2.fromIntent(putExtra);
                // A null from fromIntent means the URI is unsupported; the failure is logged and
                // shown for 5000 ms.
                if (fromIntent == null) {
                    activity.analytics.logEvent("tv_local_video_opened", Analytics.params("event_result", "failed", "failure_reason", "unsupported_uri"));
                    activity.showMessage(5000L, activity.getString(R.string.local_video_open_failed));
                    return;
                }
                final String cacheKey = fromIntent.cacheKey;
                // History is looked up by the media cache key. With no entry the extras take
                // defaults: source auto, the activity's target language and auto-pause setting,
                // audio and subtitle track -1, both text layers visible and rate 1.0.
                final HistoryEntry find = activity.recentHistory.find(cacheKey);
                putExtra.putExtra("dualsub_local_origin", "tv").putExtra("dualsub_local_history_key", cacheKey).putExtra("dualsub_local_source_language", (find == null) ? "auto" : find.sourceLanguage).putExtra("dualsub_local_target_language", (find == null) ? activity.targetLanguage : find.targetLanguage).putExtra("dualsub_local_audio_track", (find == null) ? -1 : find.audioTrackIndex);
                if (find != null) {
                    subtitleTrackIndex = find.subtitleTrackIndex;
                }
                putExtra.putExtra("dualsub_local_subtitle_track", subtitleTrackIndex).putExtra("dualsub_local_auto_pause", (find == null) ? activity.autoPauseEnabled : find.autoPauseEnabled).putExtra("dualsub_local_source_visible", find == null || find.sourceVisible).putExtra("dualsub_local_translation_visible", find == null || find.translationVisible).putExtra("dualsub_local_playback_rate", (find == null) ? 1.0f : find.playbackRate);
                if (find != null) {
                    final long positionMs = find.positionMs;
                    // A resume position is added only when it is positive, so a stored 0 plays
                    // from the start without a startfrom extra.
                    if (positionMs > 0L) {
                        putExtra.putExtra("startfrom", positionMs);
                    }
                }
                String s2;
                if (TextUtils.isEmpty(type)) {
                    s2 = "unknown";
                }
                else {
                    s2 = type;
                }
                activity.analytics.logEvent("tv_local_video_opened", Analytics.params("event_result", "success", "uri_scheme", String.valueOf(data2.getScheme()), "mime_type", s2));
                activity.handleIntent2(putExtra);
            }
        }
    }
}
