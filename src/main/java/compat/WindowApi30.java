package compat;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * The immersive-mode calls that exist from API 30.
 */
public final class WindowApi30 {
    private WindowApi30() {
    }

    /** The content draws under the system bars. */
    public static void configureWindow(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /** Hidden bars come back with a swipe and hide again by themselves. */
    public static void configureController(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
