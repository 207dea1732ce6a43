// Stand-in for media3's PlayerView: a frame with an image, the subtitle view and the overlay; it draws no video.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.common.Player;

public final class PlayerView extends FrameLayout {
    private final ImageView imageView;
    private final SubtitleView subtitleView;
    private Player player;
    private boolean useController = true;
    private boolean keepContentOnPlayerReset;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout overlay = new FrameLayout(context);
        overlay.setId(R.id.exo_overlay);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (player == null && !keepContentOnPlayerReset) {
            imageView.setImageDrawable(null);
        }
    }

    public void setUseController(boolean useController) {
        // Only stored; media3 also hides or shows its playback controls.
        this.useController = useController;
    }

    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        this.keepContentOnPlayerReset = keepContentOnPlayerReset;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /** Shows an image the player outputs. */
    public static void a(PlayerView view, Bitmap bitmap) {
        view.imageView.setImageBitmap(bitmap);
    }
}
