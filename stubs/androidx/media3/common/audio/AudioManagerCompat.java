// Stand-in for media3's AudioManagerCompat: fetches the AudioManager off the main thread.
package androidx.media3.common.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.media3.common.util.ConditionVariable;

public final class AudioManagerCompat {
    private static AudioManager audioManager;

    private AudioManagerCompat() {
    }

    /** Looks the AudioManager up and opens the gate for whoever waits for it. */
    public static void a(Context context, ConditionVariable ready) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ready.open();
    }
}
