package startup;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import app.tv2.PlayerFailureReporter;

import java.util.List;

/**
 * Process start-up work, run once on PlayerFailureReporter.executor (kind 2): installs the crash
 * reporter and tags it with how the previous process of this app ended.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        l4.b_2 crashReporter = l4.b_2.getInstance();
        PlayerFailureReporter.reporter = crashReporter;
        String exitReason = "unknown";
        String memory = "unknown";
        // Exit reasons exist from API 30. The newest entry is the previous process.
        if (Build.VERSION.SDK_INT >= 30) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ApplicationExitInfo> exits = manager == null ? null
                    : manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
            if (exits != null && !exits.isEmpty()) {
                ApplicationExitInfo last = exits.get(0);
                exitReason = PlayerFailureReporter.exitReasonName(last.getReason());
                memory = PlayerFailureReporter.memoryBucket(last.getPss());
            }
        }
        crashReporter.b("tv_previous_exit_reason", exitReason);
        crashReporter.b("tv_previous_exit_memory", memory);
    }
}
