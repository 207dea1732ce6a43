/*
 * Runnable that stores up to four objects and, on run(), casts them according to the mode m to
 * perform one of eight unrelated tasks. The tasks are an audio sink callback, scheduling a
 * transport event, loading and caching artwork, handing a LAN remote command to the player,
 * fetching and parsing a VTT file, long-polling for a remote command, showing sync offsets, and
 * writing user and rollout metadata for a session. Cases 2, 4 and 5 return their results by
 * posting a follow-up task to a Handler. Anything a case throws is rethrown unchanged by the outer
 * catch.
 */
package androidx.media3.exoplayer.audio;

import sync.SyncOffsets;

import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

public final class i_2 implements Runnable {

    // Selects which action run() performs.
    public final int m;
    /**
     * The meaning of n, o, p and q depends on m; each case below casts them in its own order.
     */
    public final Object n;

    /**
     * General constructor: the four objects go into n, o, p and q in argument order, and the mode
     * comes last.
     */
    public i_2(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.m = i;
        this.n = obj;
        this.o = obj2;
        this.p = obj3;
        this.q = obj4;
    }

    public final Object o;
    public final Object p;
    public final Object q;

    /**
     * Builds mode 4; the callback goes into o and the handler into p, the reverse of the parameter
     * order, which matches what case 4 reads back.
     */
    public i_2(String url, Handler handler, androidx.media3.exoplayer.hls.a_2 callback, java.util.concurrent.ExecutorService executorService) {
        this.m = 4;
        this.n = url;
        this.p = handler;
        this.o = callback;
        this.q = executorService;
    }

    @Override
    public final void run() {
        // Whatever a case throws is caught below and rethrown as-is through sneakyThrow, so a
        // checked exception can leave run() without being wrapped.
        try {
            switch (this.m) {
                case 0:
                    // The arguments are cast in field order: track, listener, handler, config.
                    androidx.media3.exoplayer.audio.DefaultAudioSink.c(
                        (android.media.AudioTrack) this.n,
                        (androidx.media3.exoplayer.audio.AudioSink.Listener) this.o,
                        (Handler) this.p,
                        (androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig) this.q
                    );
                    return;
                case 1: {
                    scheduling.TransportScheduler scheduler = (scheduling.TransportScheduler) this.n;
                    events.Job job = (events.Job) this.o;
                    String backendName = job.backendName;
                    callbacks.Listener listener = (callbacks.Listener) this.p;
                    events.TransportEvent event = (events.TransportEvent) this.q;
                    final Logger logger = scheduling.TransportScheduler.LOGGER;
                    try {
                        // A backend name missing from the registry gives null and takes the error
                        // path below.
                        backends.TransportBackend backend = scheduler.backendRegistry.get(backendName);
                        if (backend != null) {
                            guards.TaskGuard taskGuard = scheduler.guard;
                            // The backend must be a DecoratingBackend; any other type throws
                            // ClassCastException, which the catch below reports to the listener.
                            events.TransportEvent decoratedEvent = ((backendimpl.DecoratingBackend) backend).decorate(event);
                            final androidx.media3.exoplayer.hls.a_2 task = new androidx.media3.exoplayer.hls.a_2(scheduler, job, decoratedEvent, 4);
                            ((guardimpl.DefaultTaskGuard) taskGuard).runGuarded(task);
                            // A null argument signals success to the listener once the guard has
                            // accepted the task.
                            listener.onScheduled(null);
                            return;
                        }
                        // Example: backendName "x" gives the message Transport backend 'x' is not
                        // registered, which is logged and passed to the listener inside an
                        // IllegalArgumentException.
                        final String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        listener.onScheduled(new IllegalArgumentException(message));
                        return;
                    } catch (Exception exc) {
                        logger.warning("Error scheduling event " + exc.getMessage());
                        listener.onScheduled(exc);
                        return;
                    }
                }

                case 2: {
                    app.tv2.ArtworkLoader self = (app.tv2.ArtworkLoader) this.n;
                    String url = (String) this.o;
                    String posterKey = (String) this.p;
                    androidx.media3.exoplayer.hls.a_2 callback = (androidx.media3.exoplayer.hls.a_2) this.q;
                    
                    android.util.LruCache cache = self.cache;
                    // The fetch runs on the calling thread; here a failed fetch shows up as a null
                    // bitmap.
                    android.graphics.Bitmap bitmap = app.tv2.ArtworkLoader.fetchBitmap(url);
                    if (bitmap != null) {
                        // The same bitmap is cached under both keys so a lookup by either one
                        // hits; if the two keys are equal, this is a single entry.
                        cache.put(posterKey, bitmap);
                        cache.put(url, bitmap);
                    }
                    
                    // The callback is posted to the main handler even when bitmap is null, so it
                    // must cope with a null result.
                    self.mainHandler.post(new androidx.activity.j_2(callback, bitmap, 24));
                    return;
                }

                case 3: {
                    app.tv2.LanRemoteServer server = (app.tv2.LanRemoteServer) this.n;
                    java.util.concurrent.atomic.AtomicBoolean result = (java.util.concurrent.atomic.AtomicBoolean) this.o;
                    app.tv2.RemoteCommand command = (app.tv2.RemoteCommand) this.p;
                    java.util.concurrent.CountDownLatch latch = (java.util.concurrent.CountDownLatch) this.q;
                    
                    try {
                        // With no commandListener the result is false; if the handler throws, the
                        // result is not set and keeps its earlier value.
                        app.tv2.TvPlayerHandler handler = server.commandListener;
                        result.set(handler != null && handler.tryHandleRemoteCommand(command));
                    } catch (RuntimeException e) {
                        android.util.Log.w("DualSubTvLanRemote", "lan_remote_dispatch_failed", e);
                    } finally {
                        // Counting down in finally releases the waiting thread on every path,
                        // including a thrown exception.
                        latch.countDown();
                    }
                    return;
                }

                case 4: {
                    app.tv2.VttParser parsedVtt = null;
                    String vttErrorCode = null;
                    String url = (String) this.n;
                    androidx.media3.exoplayer.hls.a_2 mainCont = (androidx.media3.exoplayer.hls.a_2) this.o;
                    android.os.Handler mainHandler = (android.os.Handler) this.p;
                    java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService) this.q;
                    
                    try {
                        // Any exception from fetching or parsing skips building the parser and
                        // becomes an error code below.
                        String raw = app.tv2.VttParser.fetch(url);
                        java.util.ArrayList<app.tv2.SubtitleCue> cues = app.tv2.VttParser.parse(raw);
                        parsedVtt = new app.tv2.VttParser(cues);
                        // An empty cue list is reported as an error without a parser.
                        if (parsedVtt.cues.isEmpty()) {
                            parsedVtt = null;
                            vttErrorCode = "empty_vtt";
                        }
                    } catch (Exception e) {
                        // The error code is the exception's simple class name in lower case; for
                        // example, SocketTimeoutException becomes sockettimeoutexception.
                        vttErrorCode = e.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);
                    }
                    // On success the parser is posted with a null error code; for an empty file or
                    // an exception, the error code is set.
                    mainHandler.post(new androidx.emoji2.text.m_2(mainCont, parsedVtt, vttErrorCode, 9));
                    // shutdown() stops the passed executor from accepting new tasks but lets work
                    // already submitted finish.
                    executor.shutdown();
                    return;
                }

                case 5: {
                    app.tv2.ApiClient apiClient = (app.tv2.ApiClient) this.n;
                    String afterCursor = (String) this.o;
                    String libraryId = (String) this.p;
                    app.tv2.TvPlayerHandler playerHandler = (app.tv2.TvPlayerHandler) this.q;
                    
                    android.os.Handler handler2 = apiClient.mainHandler;
                    try {
                        // The server is asked, through waitMs, to hold the request open for up to
                        // 4000 ms.
                        String url2 = apiClient.baseUrl + "/v1/tv/remote/commands?waitMs=4000";
                        if (afterCursor != null && !afterCursor.trim().isEmpty()) {
                            // A null or blank cursor is left out; otherwise it is trimmed and
                            // URL-encoded, so " a b " becomes &after=a+b.
                            url2 = url2 + "&after=" + java.net.URLEncoder.encode(afterCursor.trim(), StandardCharsets.UTF_8.name());
                        }
                        
                        org.json.JSONObject resp = app.tv2.ApiClient.sendRequest("GET", url2, null, libraryId, 7000);
                        org.json.JSONObject commandJson = resp.optJSONObject("command");
                        app.tv2.RemoteCommand command = null;
                        // A response without a command object leaves command null, and that null
                        // is still posted to the player handler.
                        if (commandJson != null) {
                            command = app.tv2.ApiClient.parseCommand(commandJson);
                        }
                        
                        // errorCount counts consecutive poll failures: it grows by one per failure,
                        // and a success logs the count if it is nonzero, then resets it to 0.
                        if (apiClient.errorCount > 0) {
                            android.util.Log.i(
                                "DualSubTvRemote",
                                "remote_command_poll_recovered failures=" + apiClient.errorCount
                            );
                        }
                        apiClient.errorCount = 0;
                        
                        app.tv2.RemoteCommand finalCommand = command;
                        // UiTask mode 4 carries the command; the failure path below uses mode 5
                        // with an error code instead.
                        handler2.post(
                            new app.tv2.UiTask(playerHandler, finalCommand, 4)
                        );
                    } catch (Exception e) {
                        // The count grows on every failure, whether or not a warning is logged
                        // below.
                        apiClient.errorCount++;
                        long now = java.lang.System.currentTimeMillis();
                        // Log failures at most once every 30 seconds.
                        if (apiClient.lastPollWarningMs == 0L || now - apiClient.lastPollWarningMs >= 30000L) {
                            // Example, starting with both fields at 0: failures at T, T+20 s and
                            // T+31 s. The first is logged because no warning has been logged yet,
                            // the second is only counted, and the third is logged with failures=3
                            // and becomes the new reference time.
                            apiClient.lastPollWarningMs = now;
                            android.util.Log.w(
                                "DualSubTvRemote",
                                "remote_command_poll_failed reason=" + app.tv2.ApiClient.errorCode(e) + " failures=" + apiClient.errorCount
                            );
                        }
                        
                        String errorCode = app.tv2.ApiClient.errorCode(e);
                        handler2.post(
                            new app.tv2.UiTask(playerHandler, errorCode, 5)
                        );
                    }
                    return;
                }

                case 6: {
                    android.widget.TextView tvAudio = (android.widget.TextView) this.n;
                    app.translate.holder.SwitchableHolder action = (app.translate.holder.SwitchableHolder) this.o;
                    android.widget.TextView tvSubtitle = (android.widget.TextView) this.p;
                    android.widget.TextView tvConfidence = (android.widget.TextView) this.q;
                    
                    // action.second must be a SyncOffsets, or this throws ClassCastException.
                    tvAudio.setText(SyncOffsets.formatOffset(((SyncOffsets) action.second).subtitleOffsetMs));
                    // Each offset goes to its own view in order: subtitle offset to tvAudio,
                    // translation offset to tvSubtitle, auto-pause offset to tvConfidence.
                    tvSubtitle.setText(SyncOffsets.formatOffset(((SyncOffsets) action.second).translationOffsetMs));
                    tvConfidence.setText(SyncOffsets.formatOffset(((SyncOffsets) action.second).autoPauseOffsetMs));
                    return;
                }

                default: {
                    reporting.EventPersister persister = (reporting.EventPersister) this.n;
                    String sessionId = (String) this.o;
                    java.util.Map customKeys = (java.util.Map) this.p;
                    java.util.List rollouts = (java.util.List) this.q;
                    
                    // Both persister fields are cast to concrete types; a different type throws
                    // ClassCastException, which the outer catch rethrows.
                    metadata.MetadataStore fileStore = (metadata.MetadataStore) persister.metadataStore;
                    java.util.concurrent.atomic.AtomicMarkableReference userIdRef = (java.util.concurrent.atomic.AtomicMarkableReference) persister.userIdRef;
                    String userId = (String) userIdRef.getReference();
                    
                    // The user-data file is written only when a user id is set; with a null id,
                    // this code does not touch that file.
                    if (userId != null) {
                        // The value written comes from this second read of the reference.
                        String newUserId = (String) userIdRef.getReference();
                        java.io.File userFile = fileStore.files.getSessionFile(sessionId, "user-data");
                        java.io.BufferedWriter writer = null;
                        try {
                            // The file holds a single JSON object with a userId key, encoded in
                            // the store's charset.
                            org.json.JSONObject json = new metadata.UserDataJson();
                            json.put("userId", newUserId);
                            String metaJson = json.toString();
                            writer = new java.io.BufferedWriter(
                                new java.io.OutputStreamWriter(new java.io.FileOutputStream(userFile), metadata.MetadataStore.CHARSET)
                            );
                            writer.write(metaJson);
                            writer.flush();
                        } catch (Exception e) {
                            // Write failures are logged and swallowed, so the key and rollout
                            // steps below still run.
                            android.util.Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e);
                        } finally {
                            ioutil.StreamCloser.closeOrLog(writer, "Failed to close user metadata file.");
                        }
                    }
                    
                    // An empty custom-key map skips the key write entirely.
                    if (!customKeys.isEmpty()) {
                        fileStore.writeKeyData(sessionId, customKeys, false);
                    }
                    
                    if (!rollouts.isEmpty()) {
                        java.io.File rolloutFile = fileStore.files.getSessionFile(sessionId, "rollouts-state");
                        if (rollouts.isEmpty()) {
                            metadata.MetadataStore.deleteWithReason(rolloutFile, "Rollout state is empty for session: " + sessionId);
                        } else {
                            java.io.BufferedWriter writer = null;
                            try {
                                // The whole list is serialized before the file is opened; a
                                // failure here or while writing goes to the catch below.
                                String rolloutJson = metadata.MetadataStore.rolloutsToJson(rollouts);
                                writer = new java.io.BufferedWriter(
                                    new java.io.OutputStreamWriter(new java.io.FileOutputStream(rolloutFile), metadata.MetadataStore.CHARSET)
                                );
                                writer.write(rolloutJson);
                                writer.flush();
                            } catch (Exception e) {
                                android.util.Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                                // After a failure the rollout file is passed to deleteFile rather
                                // than kept.
                                metadata.MetadataStore.deleteFile(rolloutFile);
                            } finally {
                                ioutil.StreamCloser.closeOrLog(writer, "Failed to close rollouts state file.");
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally; this throw only tells the compiler that the path
            // ends here.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so no check runs and the original throwable,
        // checked or not, is thrown as-is.
        throw (T) throwable;
    }
}
