// Stand-in for media3's SphericalGLSurfaceView: a GL view that makes a Surface of the texture it is handed.
package androidx.media3.exoplayer.video.spherical;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;

public final class SphericalGLSurfaceView extends GLSurfaceView {
    public Surface surface;

    public SphericalGLSurfaceView(Context context) {
        super(context);
    }

    /** The video texture is ready: a new Surface on it takes the old one's place. */
    public static void b(SphericalGLSurfaceView view, SurfaceTexture surfaceTexture) {
        Surface old = view.surface;
        view.surface = new Surface(surfaceTexture);
        if (old != null) {
            old.release();
        }
    }
}
