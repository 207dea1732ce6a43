/*
 * Handles the JSON that a polling script returns from the web player page and turns it into
 * overlay state on TvWebVideoActivity. A result counts only if its requestId is still the latest
 * one. The activity must also be resumed and not destroyed, with a generation that matches
 * pauseGeneration; otherwise the result is dropped or only reschedules polling. An accepted result
 * resets state when the video id changes and caches valid cue lists per language so they can be
 * injected back into the page. It also prefetches translations of upcoming cues and translates the
 * live cue, using its neighbours as context.
 */
package app.tv2;

import android.os.SystemClock;
import android.util.Log;
import android.webkit.ValueCallback;

import com.zenritor.R;
import com.zenritor.tv.TvWebVideoActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CueLoadCallback implements ValueCallback<String> {
    public final TvWebVideoActivity activity;
    /**
     * Compared with sequence.lastTimeMs, which is the id of the newest request.
     */
    public final long requestId;
    /**
     * Value of pauseGeneration captured when the request was made.
     */
    public final int generation;

    public CueLoadCallback(TvWebVideoActivity activity, long requestId, int generation) {
        this.activity = activity;
        this.requestId = requestId;
        this.generation = generation;
    }

    @Override
    public void onReceiveValue(String result) {
        TvWebVideoActivity activity = this.activity;
        LinkedHashMap<String, String> cache = activity.requestCache;
        PlaybackTiming sequence = activity.sequence;
        long nowMs = sequence.lastTimeMs;
        // A stale result is dropped outright, and returning here schedules no further poll.
        if (this.requestId != nowMs) return;
        sequence.finished = false;
        // Any of these three conditions failing skips all processing: paused, destroyed, or a
        // generation bumped after the request (for example by an earlier poll that saw a new
        // video). Polling is still rescheduled at the end.
        if (activity.resumed && !activity.destroyed && this.generation == activity.pauseGeneration) {
            JSONObject payload = TvWebVideoActivity.parseJsonObject(result);
            JSONObject playback = payload.optJSONObject("play");
            JSONObject cue = payload.optJSONObject("cue"); 
            JSONObject track = payload.optJSONObject("track");
            if (playback == null) {
                // Without a "play" object nothing else is read and polling just continues.
                activity.scheduleProgressUpdate();
                return;
            }
            activity.playerState = playback;
            activity.rememberLastPage(payload.optString("url"));
            // Strips a trailing hyphen or en dash followed by "YouTube", along with the spaces
            // around the dash, so "Song – YouTube" becomes "Song". An empty title leaves the old
            // one shown.
            String title = payload.optString("title").replaceFirst("\\s*[-–]\\s*YouTube$", "");
            if (!title.isEmpty()) activity.titleView.setText(title);
            if (track != null) {
                LanguageCache commands = activity.commandGate;
                String videoId = track.optString("id");
                if (!videoId.equals(activity.lastTrackText)) {
                    // A new video id bumps pauseGeneration so results carrying the old value fail
                    // the check above, and it clears cue and caption text. Setting loadCount to 0
                    // lets a cache restore be tried at once.
                    activity.pauseGeneration++;
                    activity.lastTrackText = videoId;
                    activity.lastVideoId = "";
                    activity.subtitleTracks = new JSONArray();
                    activity.translatedSubtitleText = "";
                    activity.sourceSubtitleText = "";
                    activity.currentTimeText = "";
                    activity.loaded = false;
                    activity.loadCount = 0L;
                }
                JSONArray tracks = track.optJSONArray("cues");
                if (tracks != null) {
                    // The translation cache and the pending flag are cleared only when the
                    // trackKey changes, so repeated cue lists for the same track keep their
                    // translations.
                    if (!track.optString("trackKey").equals(activity.lastVideoId)) {
                        cache.clear();
                        activity.pendingCaptionLoad = false;
                    }
                    activity.subtitleTracks = tracks;
                    activity.lastVideoId = track.optString("trackKey");
                    activity.sourceLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(track.optString("source", activity.subtitleLanguage));
                    if (tracks.length() > 0) {
                        String language = activity.sourceLanguage;
                        LinkedHashMap<String, String> restored = commands.entries;
                        // Cue lists are cached only for an 11-character video id, a non-empty
                        // primary language and 1 to 4000 cues.
                        if (videoId.matches("[A-Za-z0-9_-]{11}") && !LanguageCache.primaryLanguage(language).isEmpty() && tracks.length() != 0 && tracks.length() <= 4000) {
                            JSONArray normalized = new JSONArray(); 
                            double previousStart = -1.0;
                            for (int index = 0; index < tracks.length(); index++) {
                                JSONObject value = tracks.optJSONObject(index);
                                if (value == null) {
                                    normalized = null;
                                    break;
                                }
                                double start = value.optDouble("start");
                                double end = value.optDouble("end");
                                String text = value.optString("text", "");
                                // One bad cue discards the whole list. Start must be finite,
                                // non-negative and not earlier than the previous start; end must
                                // be after start by at most 60 seconds; text must be non-blank.
                                // For example, starts of 1.0, 3.0 and 2.5 fail at the third cue.
                                if (!Double.isFinite(start) || !Double.isFinite(end) || start < previousStart || start < 0.0 || end <= start || end - start > 60.0 || text.trim().isEmpty()) {
                                    normalized = null;
                                    break;
                                }
                                // A cue text over 500 characters also rejects the list.
                                if (text.length() > 500) {
                                    normalized = null;
                                    break;
                                }
                                try {
                                    normalized.put(new JSONObject().put("start", start).put("end", end).put("text", text));
                                    previousStart = start;
                                } catch (JSONException ignored) {
                                    normalized = null;
                                    break;
                                }
                            }
                            // The serialized list must fit in 1,000,000 characters to be stored.
                            String value = normalized == null ? null : normalized.toString();
                            if (value != null && value.length() <= 1_000_000) {
                            // The key is the video id plus the primary language. The loop that
                            // follows removes the first keys in iteration order until at most
                            // three entries remain.
                            restored.put(videoId + ':' + LanguageCache.primaryLanguage(language), value);
                            while (restored.size() > 3) restored.remove(restored.keySet().iterator().next());
                            }
                        }
                    }
                }
                // A cache restore is tried only when the page gave no cues, nothing is loaded, no
                // ad plays and the loadCount deadline has passed. The lookup uses
                // subtitleLanguage, not the detected source language.
                if (activity.subtitleTracks.length() == 0 && !activity.loaded && !track.optBoolean("ad") && SystemClock.elapsedRealtime() >= activity.loadCount) {
                    String language = activity.subtitleLanguage;
                    String cues = commands.entries.get(videoId + ':' + LanguageCache.primaryLanguage(language));
                    // The script returns false unless it runs in the top frame on a YouTube host
                    // and the page still shows this video with the marker attribute. It also needs
                    // a video of positive finite duration, no ad showing and a matching active
                    // caption language. It returns true without changes if matching cues already
                    // exist, and rejects cached cues ending more than 5 seconds past the duration.
                    // A cache miss gives an empty script, so nothing runs.
                    String script = cues == null ? "" :
                        "(()=>{const id=" + JSONObject.quote(videoId) + ",lang=" + JSONObject.quote(language) +
                        ",normal=s=>String(s||'').toLowerCase().split(/[-_]/)[0];" +
                        "if(window!==top||!['youtube.com','www.youtube.com','m.youtube.com'].includes(location.hostname))return false;" +
                        "const current=location.pathname.startsWith('/shorts/')?location.pathname.split('/')[2]:new URL(location.href).searchParams.get('v');" +
                        "if(current!==id||!document.documentElement.hasAttribute('data-dualsub-study'))return false;" +
                        "const b=window[Symbol.for('dualsub.captionTrack')],v=document.querySelector('video'),p=document.getElementById('movie_player');" +
                        "if(!b||!v||!Number.isFinite(v.duration)||v.duration<=0||p?.matches('.ad-showing,.ad-interrupting'))return false;" +
                        "if(b.id===id&&normal(b.language)===normal(lang)&&b.cues?.length)return true;" +
                        "const active=p?.getOption?.('captions','track')?.languageCode;if(active&&normal(active)!==normal(lang))return false;" +
                        "const cues=" + cues + ";if(cues.at(-1).end>v.duration+5)return false;" +
                        "Object.assign(b,{id,language:lang,cues,reliable:false,restored:true});return true;})()";
                    if (!script.isEmpty()) {
                        // Wait three seconds before trying to restore cached cues again.
                        activity.loadCount = SystemClock.elapsedRealtime() + 3_000L;
                        int activeGeneration = activity.pauseGeneration;
                        activity.webView.evaluateJavascript(script,
                            new ScriptResultCallback(activity, activeGeneration, 1));
                    }
                }
                double currentTimeSeconds = track.optDouble("time");
                // Batch prefetch needs all of these: no batch pending, the lastSeekTime hold-off
                // passed, cues present, the secondary line shown, and source and translation
                // languages that differ.
                if (!activity.pendingCaptionLoad && SystemClock.elapsedRealtime() >= activity.lastSeekTime && activity.subtitleTracks.length() != 0 && activity.subtitleState.lastSecondaryState && !TvYouTubeSupport.languagesMatch(activity.sourceLanguage, activity.translationLanguage)) {
                    LinkedHashMap<Integer, String> batch = new LinkedHashMap<>();
                    HashMap<Integer, String> cueKeys = new HashMap<>();
                    // The user sync offset shifts every cue time and is converted to seconds, so
                    // 500 ms gives a delay of 0.5.
                    double delay = activity.preferences.getSyncOffsets().subtitleOffsetMs / 1000.0;
                    for (int index = 0; index < activity.subtitleTracks.length() && batch.size() < 8; index++) {
                        JSONObject value = activity.subtitleTracks.optJSONObject(index);
                        // Keeps at most 8 untranslated cues that overlap the window from now to 45
                        // seconds ahead after the shift. With delay 0.5 at time 10, a cue ending
                        // at 9.4 is skipped (9.9 < 10), and so is one starting at 54.6 (55.1 >
                        // 55).
                        if (value == null || value.optDouble("end") + delay < currentTimeSeconds || value.optDouble("start") + delay > currentTimeSeconds + 45.0) continue;
                        // The key is the video id with start and end, so cues already in the cache
                        // are not requested again.
                        String key = activity.lastTrackText + ':' + value.opt("start") + ':' + value.opt("end");
                        if (!cache.containsKey(key)) {
                            batch.put(index, value.optString("text"));
                            cueKeys.put(index, key);
                        }
                    }
                    if (!batch.isEmpty()) {
                        // Set before the request so later polls build no new batch while it stays
                        // true; in this method it is reset only on a trackKey change.
                        activity.pendingCaptionLoad = true;
                        int activeGeneration = activity.pauseGeneration;
                        String activeTrackText = activity.lastVideoId;
                        String targetLanguage = activity.translationLanguage;
                        SubtitleTranslator tracker = activity.webTracker;
                        String sourceLanguage = activity.sourceLanguage;
                        BatchTranslationCallback callback = new BatchTranslationCallback(activity, activeGeneration, activeTrackText, targetLanguage, cueKeys, batch);
                        ConcurrentHashMap<Integer, Future<?>> pending = tracker.pendingFutures;
                        AtomicInteger closes = tracker.closeCount;
                        // Bumping closeCount gives this batch a new token. The loop then drops
                        // every earlier batch request: it disconnects the connection, cancels the
                        // future, and removes the stage, failure and language records. It iterates
                        // over a copy so that removing ids does not disturb the loop.
                        closes.incrementAndGet();
                        for (Integer requestId : new ArrayList<>(tracker.batchRequestIds)) {
                            tracker.batchRequestIds.remove(requestId);
                            HttpURLConnection connection = tracker.activeConnections.remove(requestId);
                            if (connection != null) connection.disconnect();
                            Future<?> active = pending.remove(requestId);
                            if (active != null) active.cancel(true);
                            tracker.stages.remove(requestId);
                            tracker.failureReasons.remove(requestId);
                            tracker.detectedLanguages.remove(requestId);
                        }
                        // The token read after the increment is handed to the new task.
                        int generationToken = closes.get();
                        String resolvedSource = SubtitleTranslator.primaryLanguage(sourceLanguage, "auto");
                        String resolvedTarget = SubtitleTranslator.primaryLanguage(targetLanguage, "en");
                        LinkedHashMap<Integer, String> requestedTexts = new LinkedHashMap<>();
                        for (Map.Entry<Integer, String> entry : batch.entrySet()) {
                            String text = entry.getValue() == null ? "" : entry.getValue().trim();
                            if (!text.isEmpty()) requestedTexts.put(entry.getKey(), text);
                        }
                        // If every text is blank, the callback gets an empty map marked final, and
                        // no request id is taken.
                        if (requestedTexts.isEmpty()) {
                            callback.onTranslations(new LinkedHashMap<>(), true);
                        } else {
                            int requestId = tracker.requestIds.incrementAndGet();
                            tracker.recordRequest(requestId, resolvedSource, resolvedTarget, "batch", requestedTexts.size());
                            // Translation is needed when the source is auto or differs from the
                            // target; otherwise the texts come back unchanged as an identity
                            // result.
                            if ("auto".equals(resolvedSource) || !resolvedSource.equals(resolvedTarget)) {
                                LinkedHashMap<Integer, String> cachedResults = new LinkedHashMap<>();
                                LinkedHashMap<Integer, String> uncachedTexts = new LinkedHashMap<>();
                                for (Map.Entry<Integer, String> entry : requestedTexts.entrySet()) {
                                    String key = SubtitleTranslator.cacheKey(resolvedSource, resolvedTarget, entry.getValue(), "", "");
                                    LanguageSelection cached = tracker.loadCachedEntry(key);
                                    // A cached translation that fails isAcceptable for this text
                                    // and language pair is logged, deleted from the cache and
                                    // treated as a miss.
                                    if (cached != null && !SubtitleTranslator.isAcceptable(cached.text, entry.getValue(), SubtitleTranslator.resolveLanguage(resolvedSource, cached.language), resolvedTarget)) {
                                        Log.w("DualSubTvTranslate", "translation_batch_cache_rejected source=" + resolvedSource + " target=" + resolvedTarget + " cue=" + entry.getKey());
                                        tracker.removeCachedEntry(key);
                                        cached = null;
                                    }
                                    if (cached == null) uncachedTexts.put(entry.getKey(), entry.getValue());
                                    else cachedResults.put(entry.getKey(), cached.text);
                                }
                                if (!cachedResults.isEmpty()) {
                                    Log.i("DualSubTvTranslate", "translation_batch_cache_hit source=" + resolvedSource + " target=" + resolvedTarget + " cached=" + cachedResults.size() + " requested=" + requestedTexts.size());
                                    // Cache hits are delivered first. The boolean is true only
                                    // when no network request follows, and only in that case is
                                    // the request recorded as served from the TV cache.
                                    callback.onTranslations(cachedResults, uncachedTexts.isEmpty());
                                    if (uncachedTexts.isEmpty()) tracker.recordResult(requestId, resolvedSource, resolvedTarget, "tv_cache", "batch", 0, requestedTexts.size(), requestedTexts.size(), true);
                                }
                                if (!uncachedTexts.isEmpty()) {
                                    long startTime = SystemClock.elapsedRealtime();
                                    // The id is registered before submission so the next batch's
                                    // sweep can cancel it.
                                    tracker.batchRequestIds.add(requestId);
                                    Future<?> future = tracker.workerPool.submit(new TranslateBatchTask(tracker, generationToken, requestId, uncachedTexts, resolvedSource, resolvedTarget, startTime, cachedResults, requestedTexts, callback));
                                    pending.put(requestId, future);
                                    // A task that finished before the put would leave its future
                                    // behind. It is removed here, but only if the map still holds
                                    // that same future.
                                    if (future.isDone()) pending.remove(requestId, future);
                                }
                            } else {
                                // For a same-language pair, each text is its own translation and
                                // is delivered as final.
                                callback.onTranslations(new LinkedHashMap<>(requestedTexts), true);
                                tracker.recordResult(requestId, resolvedSource, resolvedTarget, "identity", "batch", 0, requestedTexts.size(), requestedTexts.size(), false);
                            }
                        }
                    }
                }
            }
            // There is no cue update during an ad, without a cue object, or while seeking; an ad
            // also clears all three displayed texts.
            if (playback.optBoolean("ad") || cue == null || cue.optBoolean("seeking")) {
                if (playback.optBoolean("ad")) {
                    activity.translatedSubtitleText = "";
                    activity.sourceSubtitleText = "";
                    activity.currentTimeText = "";
                }
            }
            else {
                String cueTimeKey = cue.optString("key");
                String subtitleText = cue.optString("text");
                // Work happens only when the cue key or its text changes, so repeated polls of the
                // same cue do nothing here.
                if (!cueTimeKey.equals(activity.currentTimeText) || !subtitleText.equals(activity.sourceSubtitleText)) {
                    activity.subtitleState.detectSourceChange(activity.sourceSubtitleText, subtitleText, TvWebVideoActivity.parseTimeMillis(activity.currentTimeText), TvWebVideoActivity.parseTimeMillis(cueTimeKey));
                    activity.currentTimeText = cueTimeKey;
                    activity.sourceSubtitleText = subtitleText;
                    // Shows a cached translation for this cue key at once, or empty text until one
                    // arrives.
                    activity.translatedSubtitleText = cache.getOrDefault(cueTimeKey, "");
                    // A live translation is requested only for non-blank text, with the secondary
                    // line shown, different languages and no cached result.
                    if (!subtitleText.isEmpty() && activity.subtitleState.lastSecondaryState && !TvYouTubeSupport.languagesMatch(activity.sourceLanguage, activity.translationLanguage) && activity.translatedSubtitleText.isEmpty()) {
                        JSONArray contextCues = cue.optJSONArray("context");
                        String previousText = "";
                        String nextText = "";
                        if (contextCues != null) {
                            for (int index = 0; index < contextCues.length(); index++) {
                                JSONObject value = contextCues.optJSONObject(index);
                                // Finds this cue in the context list by key and takes the texts
                                // just before and after it as translation context. If the key is
                                // absent, both stay empty.
                                if (value == null || !value.optString("key").equals(cueTimeKey)) continue;
                                if (index > 0) previousText = contextCues.optJSONObject(index - 1).optString("text");
                                if (index + 1 < contextCues.length()) nextText = contextCues.optJSONObject(index + 1).optString("text");
                                break;
                            }
                        }
                        // Generation, cue key and target language are captured now and passed to
                        // the result callback.
                        int activeGeneration = activity.pauseGeneration;
                        String translationSourceLanguage = activity.sourceLanguage;
                        String targetLanguage = activity.translationLanguage;
                        activity.webTracker.translate(subtitleText, translationSourceLanguage, targetLanguage, previousText, nextText,
                            new androidx.media3.exoplayer.analytics.v_2(activity, activeGeneration, cueTimeKey, targetLanguage, 3));
                    }
                }
            }
            // Status text is cleared once any cues or cue text exist. Otherwise, outside ads and
            // more than 8 seconds after loadStartedAt, it shows "loading" while captions retry, or
            // "empty" when the page reports none.
            if (activity.subtitleTracks.length() > 0 || !activity.sourceSubtitleText.isEmpty()) {
                activity.statusView.setText(""); 
            }
            else if (!playback.optBoolean("ad") && SystemClock.elapsedRealtime() - activity.loadStartedAt > 8000L) {
                if (playback.optBoolean("captionRetrying")) activity.statusView.setText(R.string.web_captions_loading);
                else if (payload.optBoolean("captionEmpty")) activity.statusView.setText(R.string.web_captions_empty);
            }
            // The overlay refresh and the next poll run on every accepted path that reached a play
            // object.
            activity.updateOverlay();
            activity.scheduleProgressUpdate();
        }
        else activity.scheduleProgressUpdate();
    }
}
