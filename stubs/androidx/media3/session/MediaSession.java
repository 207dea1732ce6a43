// Stand-in for media3's MediaSession: holds the player and the callback that media buttons go to.
package androidx.media3.session;

import android.content.Context;
import android.content.Intent;

import androidx.media3.common.Player;

public final class MediaSession {
    public final Player player;
    private final Callback callback;

    private MediaSession(Player player, Callback callback) {
        this.player = player;
        this.callback = callback;
    }

    /** Hands a media button intent to the callback; true when it was consumed. */
    public boolean dispatchMediaButtonEvent(Intent mediaButtonIntent) {
        return callback.onMediaButtonEvent(this, new ControllerInfo(), mediaButtonIntent);
    }

    public void release() {
    }

    public interface Callback {
        default boolean onMediaButtonEvent(MediaSession session, ControllerInfo controllerInfo, Intent intent) {
            return false;
        }
    }

    /** The controller that sent a command. */
    public static final class ControllerInfo {
    }

    public static final class Builder {
        private final Player player;
        private Callback callback = new Callback() {
        };

        public Builder(Context context, Player player) {
            this.player = player;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MediaSession build() {
            return new MediaSession(player, callback);
        }
    }
}
