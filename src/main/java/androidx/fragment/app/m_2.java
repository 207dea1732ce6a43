package androidx.fragment.app;

import com.zenritor.tv.TvYouTubeActivity;

/**
 * An app task under a library package name. Kind 11: the YouTube screen's pending callbacks are
 * cancelled.
 */
public final class m_2 implements Runnable {
    public final int kind;
    public final Object target;

    public m_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((TvYouTubeActivity) target).cancelPendingCallbacks();
    }
}
