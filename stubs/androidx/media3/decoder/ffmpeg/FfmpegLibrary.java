// Stand-in for media3's FfmpegLibrary: the native FFmpeg decoder is not loaded here.
package androidx.media3.decoder.ffmpeg;

public final class FfmpegLibrary {
    private FfmpegLibrary() {
    }

    public static boolean isAvailable() {
        return false;
    }

    public static String getVersion() {
        return null;
    }
}
