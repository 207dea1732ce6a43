// Stand-in for media3's ExoPlayer: decodes nothing; reads the media's MP4 header, its 3GPP timed-text (tx3g) tracks
// and its side-loaded WebVTT subtitles, keeps time on the main looper's clock.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExoPlayer implements Player {
    private static final Pattern CUE_TIMING = Pattern.compile(
            "^(?:(\\d+):)?(\\d{2}):(\\d{2})[.,](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{2}):(\\d{2})[.,](\\d{3})");
    /** A load is given up after this many failed tries. */
    private static final int MAX_LOAD_TRIES = 4;
    /** The MP4 header is looked for no further into the file than this. */
    private static final long MAX_HEADER_SCAN_BYTES = 32L << 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final DataSource.Factory dataSourceFactory;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private final Runnable tick = this::onTick;

    private MediaItem mediaItem;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private float speed = 1f;
    private float volume = 1f;
    private AudioAttributes audioAttributes;
    private boolean handleAudioFocus;
    /** The position at anchorUptimeMs; it moves on from there while playing. */
    private long positionMs;
    private long anchorUptimeMs;
    private long durationMs = C.TIME_UNSET;
    private int loadGeneration;
    private List<TrackGroup> audioGroups = Collections.emptyList();
    private List<TrackGroup> textGroups = Collections.emptyList();
    /** Per text track (the side-loaded subtitles, then the media's own tracks) its cues, or null when a side-loaded one is not WebVTT. */
    private List<List<TimedCue>> subtitleCues = Collections.emptyList();
    private int selectedText = -1;
    private Tracks tracks = new Tracks(Collections.emptyList());
    private TrackSelectionParameters trackSelectionParameters = TrackSelectionParameters.empty();
    private List<TimedCue> shownCues = Collections.emptyList();
    private CueGroup currentCues = new CueGroup(Collections.emptyList(), C.TIME_UNSET);

    private ExoPlayer(Builder builder) {
        this.dataSourceFactory = builder.mediaSourceFactory.dataSourceFactory;
        this.loadErrorHandlingPolicy = builder.mediaSourceFactory.loadErrorHandlingPolicy;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        // No onMediaItemTransition or onTimelineChanged is sent here, unlike media3, which reports
        // the new item and its timeline to listeners.
        this.mediaItem = mediaItem;
        loadGeneration++;
        handler.removeCallbacks(tick);
        positionMs = Math.max(0L, startPositionMs);
        anchorUptimeMs = SystemClock.uptimeMillis();
        durationMs = C.TIME_UNSET;
        audioGroups = Collections.emptyList();
        textGroups = Collections.emptyList();
        subtitleCues = Collections.emptyList();
        selectedText = -1;
        tracks = new Tracks(Collections.emptyList());
        if (playbackState != STATE_IDLE) {
            boolean wasPlaying = isPlaying();
            setState(STATE_BUFFERING, wasPlaying);
            load();
        }
    }

    @Override
    public void prepare() {
        // With no media item this stays idle and returns, whereas media3's prepare on an empty
        // playlist moves the player to STATE_ENDED.
        if (playbackState != STATE_IDLE || mediaItem == null) {
            return;
        }
        setState(STATE_BUFFERING, false);
        load();
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    /**
     * No onPlayWhenReadyChanged is sent here, unlike media3, which reports each change with its
     * reason.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        boolean wasPlaying = isPlaying();
        rebase();
        this.playWhenReady = playWhenReady;
        if (wasPlaying != isPlaying()) {
            for (Player.Listener listener : listeners) {
                listener.onIsPlayingChanged(isPlaying());
            }
        }
        schedule();
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0L, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        // The position jumps with no onPositionDiscontinuity and no buffering state, unlike
        // media3, which reports a seek to listeners as a discontinuity.
        this.positionMs = target;
        anchorUptimeMs = SystemClock.uptimeMillis();
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY, false);
        }
        updateCues();
        schedule();
    }

    /**
     * A speed of zero or below is accepted and no listener is told, whereas media3 rejects a speed
     * that is not above zero and calls onPlaybackParametersChanged.
     */
    public void setPlaybackSpeed(float speed) {
        rebase();
        this.speed = speed;
        schedule();
    }

    public PlaybackParameters getPlaybackParameters() {
        return new PlaybackParameters(speed);
    }

    public void setVolume(float volume) {
        // The volume is only stored, whereas media3 applies it to the audio output and calls
        // onVolumeChanged when it changes.
        this.volume = volume;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        // These are only stored, and no audio focus is requested even when handleAudioFocus is
        // true, whereas media3 then requests audio focus and follows it.
        this.audioAttributes = audioAttributes;
        this.handleAudioFocus = handleAudioFocus;
    }

    public void release() {
        loadGeneration++;
        handler.removeCallbacks(tick);
        rebase();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        long position = positionMs + (long) ((SystemClock.uptimeMillis() - anchorUptimeMs) * speed);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    @Override
    public Tracks getCurrentTracks() {
        return tracks;
    }

    @Override
    public CueGroup getCurrentCues() {
        return currentCues;
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        return trackSelectionParameters;
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        // No onTrackSelectionParametersChanged is sent here, unlike media3, which reports each new
        // set of parameters.
        trackSelectionParameters = parameters;
        // Applies at once when the media's tracks are known, also while onTracksChanged reports them.
        if (playbackState == STATE_READY || playbackState == STATE_ENDED || !audioGroups.isEmpty() || !textGroups.isEmpty()) {
            selectTracks();
            for (Player.Listener listener : listeners) {
                listener.onTracksChanged(tracks);
            }
            updateCues();
            schedule();
        }
    }

    /** Fixes the position where it is now, so that it moves on from the present. */
    private void rebase() {
        positionMs = getCurrentPosition();
        anchorUptimeMs = SystemClock.uptimeMillis();
    }

    private void setState(int state, boolean wasPlaying) {
        rebase();
        playbackState = state;
        // Listeners are told of the state even when it equals the old one, for example buffering
        // again after setMediaItem, whereas media3 sends onPlaybackStateChanged only when the
        // state changes.
        for (Player.Listener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
        if (wasPlaying != isPlaying()) {
            for (Player.Listener listener : listeners) {
                listener.onIsPlayingChanged(isPlaying());
            }
        }
    }

    /** Reads the media and its subtitles off the main thread, then reports on it. */
    private void load() {
        int generation = loadGeneration;
        MediaItem item = mediaItem;
        new Thread(() -> {
            long duration;
            List<Format> audio = new ArrayList<>();
            List<Format> text = new ArrayList<>();
            List<List<TimedCue>> embedded = new ArrayList<>();
            List<List<TimedCue>> cues = new ArrayList<>();
            try {
                duration = withRetries(() -> readDuration(item.uri, audio, text, embedded));
                for (MediaItem.SubtitleConfiguration subtitle : item.subtitleConfigurations) {
                    List<TimedCue> parsed;
                    try {
                        parsed = parseWebVtt(withRetries(() -> readText(subtitle.uri)));
                    } catch (IOException | RuntimeException e) {
                        parsed = null;
                    }
                    cues.add(parsed);
                }
                cues.addAll(embedded);
            } catch (IOException | RuntimeException e) {
                handler.post(() -> {
                    if (generation == loadGeneration) {
                        onLoadError(e);
                    }
                });
                return;
            }
            handler.post(() -> {
                if (generation == loadGeneration) {
                    onLoaded(item, duration, audio, text, cues);
                }
            });
        }, "ExoPlayer:Loader").start();
    }

    private interface Load<T> {
        T run() throws IOException;
    }

    /** Tries again after the delay the load error policy asks for, until it calls the error fatal. */
    private <T> T withRetries(Load<T> load) throws IOException {
        for (int errorCount = 1; ; errorCount++) {
            try {
                return load.run();
            } catch (IOException e) {
                long delay = loadErrorHandlingPolicy.getRetryDelayMsFor(
                        new LoadErrorHandlingPolicy.LoadErrorInfo(e, errorCount));
                if (delay == C.TIME_UNSET || errorCount >= MAX_LOAD_TRIES) {
                    throw e;
                }
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** The side-loaded subtitles' cues come first in cues, then those of the media's own text tracks. */
    private void onLoaded(MediaItem item, long duration, List<Format> audio, List<Format> text, List<List<TimedCue>> cues) {
        durationMs = duration;
        if (durationMs != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        audioGroups = new ArrayList<>();
        for (Format format : audio) {
            audioGroups.add(new TrackGroup(C.TRACK_TYPE_AUDIO, format));
        }
        List<TrackGroup> groups = new ArrayList<>();
        for (int i = 0; i < item.subtitleConfigurations.size(); i++) {
            MediaItem.SubtitleConfiguration subtitle = item.subtitleConfigurations.get(i);
            groups.add(new TrackGroup(C.TRACK_TYPE_TEXT, new Format(
                    String.valueOf(i), subtitle.label, subtitle.language, subtitle.selectionFlags, subtitle.mimeType)));
        }
        for (Format format : text) {
            groups.add(new TrackGroup(C.TRACK_TYPE_TEXT, format));
        }
        textGroups = groups;
        subtitleCues = cues;
        selectTracks();
        for (Player.Listener listener : listeners) {
            listener.onTracksChanged(tracks);
        }
        setState(STATE_READY, false);
        // A renderer shows the first frame once the media is ready.
        for (Player.Listener listener : listeners) {
            listener.onRenderedFirstFrame();
        }
        updateCues();
        schedule();
    }

    private void onLoadError(Exception error) {
        PlaybackException playbackException = new PlaybackException(
                "Source error", error, errorCodeFor(error));
        for (Player.Listener listener : listeners) {
            listener.onPlayerError(playbackException);
        }
        // Only onPlayerError is sent before the state change, whereas media3 also sends
        // onPlayerErrorChanged and keeps the error for getPlayerError.
        setState(STATE_IDLE, false);
    }

    private static int errorCodeFor(Throwable error) {
        if (error instanceof HttpDataSource.InvalidResponseCodeException) {
            return PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS;
        }
        if (error instanceof FileNotFoundException) {
            return PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND;
        }
        if (error instanceof SecurityException) {
            return PlaybackException.ERROR_CODE_IO_NO_PERMISSION;
        }
        if (error instanceof HttpDataSource.HttpDataSourceException) {
            Throwable cause = error.getCause();
            if (cause instanceof SocketTimeoutException) {
                return PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
            }
            if (cause instanceof UnknownServiceException) {
                return PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED;
            }
            return PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
        }
        return error instanceof IOException
                ? PlaybackException.ERROR_CODE_IO_UNSPECIFIED
                : PlaybackException.ERROR_CODE_UNSPECIFIED;
    }

    /** The audio and text tracks the parameters ask for, else the first audio track and the first text track flagged default. */
    private void selectTracks() {
        // Preferred languages and roles in the parameters are not looked at here, whereas media3's
        // default track selector ranks tracks by them.
        selectedText = -1;
        int selectedAudio = trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO) ? -1 : 0;
        for (TrackSelectionOverride override : trackSelectionParameters.overrides) {
            if (selectedAudio >= 0 && audioGroups.contains(override.mediaTrackGroup)) {
                selectedAudio = audioGroups.indexOf(override.mediaTrackGroup);
            }
        }
        if (!trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)) {
            for (TrackSelectionOverride override : trackSelectionParameters.overrides) {
                int index = textGroups.indexOf(override.mediaTrackGroup);
                if (index >= 0 && subtitleCues.get(index) != null) {
                    selectedText = index;
                }
            }
            for (int i = 0; selectedText < 0 && i < textGroups.size(); i++) {
                if (subtitleCues.get(i) != null
                        && (textGroups.get(i).getFormat(0).selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                    selectedText = i;
                }
            }
        }
        List<Tracks.Group> groups = new ArrayList<>();
        for (int i = 0; i < audioGroups.size(); i++) {
            groups.add(new Tracks.Group(audioGroups.get(i), new boolean[] {true}, new boolean[] {i == selectedAudio}));
        }
        for (int i = 0; i < textGroups.size(); i++) {
            groups.add(new Tracks.Group(textGroups.get(i),
                    new boolean[] {subtitleCues.get(i) != null}, new boolean[] {i == selectedText}));
        }
        tracks = new Tracks(groups);
    }

    /** Hands on the selected subtitle's cues whose time span holds the position, when they change. */
    private void updateCues() {
        long position = getCurrentPosition();
        List<TimedCue> active = new ArrayList<>();
        if (selectedText >= 0) {
            for (TimedCue cue : subtitleCues.get(selectedText)) {
                if (cue.startMs <= position && position < cue.endMs) {
                    active.add(cue);
                }
            }
        }
        if (active.equals(shownCues)) {
            return;
        }
        shownCues = active;
        List<Cue> cues = new ArrayList<>();
        long startMs = position;
        for (TimedCue cue : active) {
            cues.add(cue.cue);
            startMs = cue.startMs;
        }
        currentCues = new CueGroup(cues, startMs * 1000);
        for (Player.Listener listener : listeners) {
            listener.onCues(currentCues);
        }
    }

    /** While playing, wakes up at the next cue boundary or at the end of the media. */
    private void schedule() {
        handler.removeCallbacks(tick);
        if (!isPlaying()) {
            return;
        }
        long position = getCurrentPosition();
        long next = durationMs == C.TIME_UNSET ? Long.MAX_VALUE : durationMs;
        if (selectedText >= 0) {
            for (TimedCue cue : subtitleCues.get(selectedText)) {
                if (cue.startMs > position) {
                    next = Math.min(next, cue.startMs);
                } else if (cue.endMs > position) {
                    next = Math.min(next, cue.endMs);
                }
            }
        }
        if (next != Long.MAX_VALUE) {
            handler.postDelayed(tick, Math.max(1L, (long) Math.ceil((next - position) / speed)));
        }
    }

    private void onTick() {
        if (durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED, true);
            updateCues();
            return;
        }
        updateCues();
        schedule();
    }

    private String readText(android.net.Uri uri) throws IOException {
        DataSource source = dataSourceFactory.createDataSource();
        try {
            source.open(new DataSpec(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            source.close();
        }
    }

    /**
     * Opens the media to see that it can be read, and takes its duration (mvhd) and its audio tracks'
     * languages (trak/mdia with a 'soun' hdlr, and its mdhd) from an MP4 header when there is one near
     * the start, and the cues of its tx3g text tracks. Nothing is decoded.
     */
    private long readDuration(android.net.Uri uri, List<Format> audio, List<Format> text, List<List<TimedCue>> cues)
            throws IOException {
        audio.clear();
        text.clear();
        cues.clear();
        List<TextSample> samples = new ArrayList<>();
        long durationMs = C.TIME_UNSET;
        DataSource source = dataSourceFactory.createDataSource();
        try {
            source.open(new DataSpec(uri));
            DataInputStream in = stream(source);
            long scanned = 0;
            try {
                // Media that is not MP4 still loads here, with an unknown duration and no tracks,
                // whereas media3 picks an extractor for its container and fails only when none
                // recognizes it.
                while (scanned < MAX_HEADER_SCAN_BYTES) {
                    long size = in.readInt() & 0xffffffffL;
                    int type = in.readInt();
                    long header = 8;
                    if (size == 1) {
                        size = in.readLong();
                        header = 16;
                    }
                    if (type == 0x6d6f6f76 /* moov */ && size >= header && size - header <= MAX_HEADER_SCAN_BYTES) {
                        byte[] moov = new byte[(int) (size - header)];
                        in.readFully(moov);
                        durationMs = readMoov(ByteBuffer.wrap(moov), audio, text, samples);
                        break;
                    }
                    if (type == 0x6d6f6f76 || size < header) {
                        break;
                    }
                    in.skipNBytes(size - header);
                    scanned += size;
                }
            } catch (EOFException e) {
                // Not an MP4 file, or no header near the start: the duration stays unknown.
            }
        } finally {
            source.close();
        }
        for (int i = 0; i < text.size(); i++) {
            cues.add(new ArrayList<>());
        }
        if (!samples.isEmpty()) {
            readSamples(uri, samples, cues);
        }
        return durationMs;
    }

    private static DataInputStream stream(DataSource source) {
        return new DataInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return source.read(buffer, offset, length);
            }
        });
    }

    /** Reads the text samples in the order they lie in the file; a tx3g sample is a 16-bit length and UTF-8 text. */
    private void readSamples(android.net.Uri uri, List<TextSample> samples, List<List<TimedCue>> cues) throws IOException {
        samples.sort((a, b) -> Long.compare(a.offset, b.offset));
        DataSource source = dataSourceFactory.createDataSource();
        try {
            source.open(new DataSpec(uri));
            DataInputStream in = stream(source);
            long position = 0;
            for (TextSample sample : samples) {
                in.skipNBytes(sample.offset - position);
                byte[] data = new byte[sample.size];
                in.readFully(data);
                position = sample.offset + sample.size;
                int length = sample.size < 2 ? 0 : Math.min((data[0] & 0xff) << 8 | data[1] & 0xff, sample.size - 2);
                if (length > 0) {
                    cues.get(sample.track).add(new TimedCue(sample.startMs, sample.endMs,
                            new Cue(new String(data, 2, length, StandardCharsets.UTF_8), null)));
                }
            }
        } finally {
            source.close();
        }
        for (List<TimedCue> track : cues) {
            track.sort((a, b) -> Long.compare(a.startMs, b.startMs));
        }
    }

    private static long readMoov(ByteBuffer moov, List<Format> audio, List<Format> text, List<TextSample> samples) {
        long durationMs = C.TIME_UNSET;
        for (ByteBuffer mvhd : boxes(moov, 0x6d766864 /* mvhd */)) {
            int version = mvhd.get(0);
            long timescale = mvhd.getInt(version == 1 ? 20 : 12) & 0xffffffffL;
            long duration = version == 1 ? mvhd.getLong(24) : mvhd.getInt(16) & 0xffffffffL;
            durationMs = timescale == 0 ? C.TIME_UNSET : duration * 1000 / timescale;
        }
        for (ByteBuffer trak : boxes(moov, 0x7472616b /* trak */)) {
            for (ByteBuffer mdia : boxes(trak, 0x6d646961 /* mdia */)) {
                List<ByteBuffer> hdlr = boxes(mdia, 0x68646c72 /* hdlr */);
                List<ByteBuffer> mdhd = boxes(mdia, 0x6d646864 /* mdhd */);
                if (hdlr.isEmpty() || mdhd.isEmpty()) {
                    continue;
                }
                int handler = hdlr.get(0).getInt(8);
                boolean version1 = mdhd.get(0).get(0) == 1;
                // The language is an ISO 639-2/T code: three letters of 5 bits each, counted from 0x60.
                int packed = mdhd.get(0).getShort(version1 ? 32 : 20);
                String language = twoLetterCode(new String(new char[] {(char) ((packed >> 10 & 31) + 0x60),
                        (char) ((packed >> 5 & 31) + 0x60), (char) ((packed & 31) + 0x60)}));
                if (handler == 0x736f756e /* soun */) {
                    audio.add(new Format(String.valueOf(audio.size()), null, language, 0, null));
                } else if (handler == 0x74657874 /* text */ || handler == 0x7362746c /* sbtl */) {
                    long timescale = mdhd.get(0).getInt(version1 ? 20 : 12) & 0xffffffffL;
                    for (ByteBuffer minf : boxes(mdia, 0x6d696e66 /* minf */)) {
                        for (ByteBuffer stbl : boxes(minf, 0x7374626c /* stbl */)) {
                            if (timescale > 0 && readTextTrack(stbl, text.size(), timescale, samples)) {
                                text.add(new Format(String.valueOf(text.size()), null, language, 0,
                                        "application/x-quicktime-tx3g"));
                            }
                        }
                    }
                }
            }
        }
        return durationMs;
    }

    /** As media3 gives a track's language: "eng" as "en" where a two-letter code exists, "und" as none. */
    private static String twoLetterCode(String code) {
        if ("und".equals(code)) {
            return null;
        }
        for (String language : Locale.getISOLanguages()) {
            try {
                if (new Locale(language).getISO3Language().equals(code)) {
                    return language;
                }
            } catch (MissingResourceException e) {
                // no three-letter code for this one
            }
        }
        return code;
    }

    /**
     * Where each sample of a tx3g track lies (stsc, stsz, stco or co64) and when it shows (stts); false when the
     * sample table is not one of a tx3g track.
     */
    private static boolean readTextTrack(ByteBuffer stbl, int track, long timescale, List<TextSample> samples) {
        List<ByteBuffer> stsd = boxes(stbl, 0x73747364 /* stsd */);
        List<ByteBuffer> stts = boxes(stbl, 0x73747473 /* stts */);
        List<ByteBuffer> stsc = boxes(stbl, 0x73747363 /* stsc */);
        List<ByteBuffer> stsz = boxes(stbl, 0x7374737a /* stsz */);
        List<ByteBuffer> co64 = boxes(stbl, 0x636f3634 /* co64 */);
        List<ByteBuffer> chunks = co64.isEmpty() ? boxes(stbl, 0x7374636f /* stco */) : co64;
        if (stsd.isEmpty() || stsd.get(0).limit() < 16 || stsd.get(0).getInt(12) != 0x74783367 /* tx3g */
                || stts.isEmpty() || stsc.isEmpty() || stsz.isEmpty() || chunks.isEmpty()) {
            return false;
        }
        ByteBuffer sizes = stsz.get(0);
        int fixedSize = sizes.getInt(4);
        int count = sizes.getInt(8);
        long[] startTimes = new long[count + 1];
        int sample = 0;
        ByteBuffer times = stts.get(0);
        for (int entry = 0; entry < times.getInt(4); entry++) {
            int delta = times.getInt(12 + entry * 8);
            for (int i = 0; i < times.getInt(8 + entry * 8) && sample < count; i++, sample++) {
                startTimes[sample + 1] = startTimes[sample] + delta;
            }
        }
        ByteBuffer runs = stsc.get(0);
        ByteBuffer offsets = chunks.get(0);
        sample = 0;
        for (int chunk = 0; chunk < offsets.getInt(4) && sample < count; chunk++) {
            int perChunk = 0;
            for (int run = 0; run < runs.getInt(4) && runs.getInt(8 + run * 12) <= chunk + 1; run++) {
                perChunk = runs.getInt(12 + run * 12);
            }
            long offset = co64.isEmpty() ? offsets.getInt(8 + chunk * 4) & 0xffffffffL : offsets.getLong(8 + chunk * 8);
            for (int i = 0; i < perChunk && sample < count; i++, sample++) {
                int size = fixedSize != 0 ? fixedSize : sizes.getInt(12 + sample * 4);
                samples.add(new TextSample(track, offset, size,
                        startTimes[sample] * 1000 / timescale, startTimes[sample + 1] * 1000 / timescale));
                offset += size;
            }
        }
        return true;
    }

    /** The bodies of the boxes of the given type inside a box's body. */
    private static List<ByteBuffer> boxes(ByteBuffer parent, int type) {
        List<ByteBuffer> found = new ArrayList<>();
        for (int at = 0; at + 8 <= parent.limit(); ) {
            long size = parent.getInt(at) & 0xffffffffL;
            if (size < 8 || size > parent.limit() - at) {
                break;
            }
            if (parent.getInt(at + 4) == type) {
                found.add(ByteBuffer.wrap(parent.array(), parent.arrayOffset() + at + 8, (int) size - 8).slice());
            }
            at += (int) size;
        }
        return found;
    }

    /** WebVTT cues with their times; tags are dropped from the text. */
    private static List<TimedCue> parseWebVtt(String text) throws IOException {
        String[] lines = text.replace("\uFEFF", "").split("\r\n|\r|\n", -1);
        if (lines.length == 0 || !lines[0].startsWith("WEBVTT")) {
            throw new IOException("Not WebVTT");
        }
        List<TimedCue> cues = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            // Cue settings after the end time are ignored, so each cue gets default placement,
            // whereas media3's WebVTT parser applies line, position, size and align.
            Matcher timing = CUE_TIMING.matcher(lines[i].trim());
            if (!timing.find()) {
                continue;
            }
            StringBuilder cueText = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                if (cueText.length() > 0) {
                    cueText.append('\n');
                }
                cueText.append(lines[++i]);
            }
            // media3 keeps b, i and u tags as styled spans instead of dropping them.
            String plain = cueText.toString().replaceAll("<[^>]*>", "")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", "\u00A0").replace("&amp;", "&");
            cues.add(new TimedCue(timeMs(timing, 1), timeMs(timing, 5), new Cue(plain, null)));
        }
        return cues;
    }

    private static long timeMs(Matcher timing, int group) {
        String hours = timing.group(group);
        return ((hours == null ? 0 : Long.parseLong(hours)) * 3600
                + Long.parseLong(timing.group(group + 1)) * 60
                + Long.parseLong(timing.group(group + 2))) * 1000
                + Long.parseLong(timing.group(group + 3));
    }

    /** A text track's sample: where it lies in the file and when it shows. */
    private static final class TextSample {
        final int track;
        final long offset;
        final int size;
        final long startMs;
        final long endMs;

        TextSample(int track, long offset, int size, long startMs, long endMs) {
            this.track = track;
            this.offset = offset;
            this.size = size;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    private static final class TimedCue {
        final long startMs;
        final long endMs;
        final Cue cue;

        TimedCue(long startMs, long endMs, Cue cue) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.cue = cue;
        }
    }

    public static final class Builder {
        private final Context context;
        /**
         * The renderers factory and the load control are stored but the player does not use them,
         * whereas media3 builds its renderers from one and sizes its buffers with the other.
         */
        private final RenderersFactory renderersFactory;
        private DefaultMediaSourceFactory mediaSourceFactory;
        private LoadControl loadControl;

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        /**
         * A second call to build is allowed here, whereas media3's Builder throws
         * IllegalStateException.
         */
        public ExoPlayer build() {
            if (mediaSourceFactory == null) {
                mediaSourceFactory = new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context));
            }
            return new ExoPlayer(this);
        }
    }
}
