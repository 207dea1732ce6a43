// Stand-in for media3's Player: the calls and callbacks the app uses.
package androidx.media3.common;

import androidx.media3.common.text.CueGroup;

/**
 * media3's Player has far more methods, and its Listener more callbacks, such as onEvents.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    long getCurrentPosition();

    long getDuration();

    int getPlaybackState();

    boolean getPlayWhenReady();

    boolean isPlaying();

    void play();

    void pause();

    void prepare();

    void seekTo(long positionMs);

    Tracks getCurrentTracks();

    CueGroup getCurrentCues();

    /** Callbacks, each called on the main thread. */
    interface Listener {
        default void onCues(CueGroup cueGroup) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onRenderedFirstFrame() {
        }

        default void onTracksChanged(Tracks tracks) {
        }
    }
}
