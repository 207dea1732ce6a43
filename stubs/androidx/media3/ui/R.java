// Stand-in for media3 ui's R: the id of PlayerView's overlay frame.
package androidx.media3.ui;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int exo_overlay = 0x7e0b0001;

        private id() {
        }
    }
}
