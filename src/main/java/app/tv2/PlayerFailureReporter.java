/*
 * Reports media player failures and playback tags to the object held in the static reporter field,
 * and turns process exit reasons and memory sizes into short names. Text values pass through
 * clipText, which trims and cuts them to 80 characters. reportPlayerFailure always logs the
 * failure; only when reporter is set does it also tag the playback as failed, attach the error
 * details and queue a failure report built from player, reason and code. tagPlayback does nothing
 * until reporter is set.
 */
package app.tv2;

import android.app.ApplicationExitInfo;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.t_2;

import l4.b_2;
import p4.r_2;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PlayerFailureReporter {
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  public static final long startRealtimeMs = SystemClock.elapsedRealtime();
  public static volatile boolean installed;
  public static volatile b_2 reporter;

  public static String clipText(String text) {
    // Null becomes an empty string, so the result is never null.
    String normalized = text == null ? "" : text.trim();
    return normalized.substring(0, Math.min(80, normalized.length()));
  }

  /**
   * Maps ApplicationExitInfo reason constants to stable lowercase names; any code not listed gives
   * unknown.
   */
  public static String exitReasonName(int reason) {
    switch (reason) {
      case ApplicationExitInfo.REASON_ANR:
        return "anr";
      case ApplicationExitInfo.REASON_CRASH:
        return "crash";
      case ApplicationExitInfo.REASON_CRASH_NATIVE:
        return "native_crash";
      case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
        return "dependency_died";
      case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
        return "excessive_resource";
      case ApplicationExitInfo.REASON_EXIT_SELF:
        return "exit_self";
      case ApplicationExitInfo.REASON_FREEZER:
        return "freezer";
      case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
        return "initialization_failure";
      case ApplicationExitInfo.REASON_LOW_MEMORY:
        return "low_memory";
      case ApplicationExitInfo.REASON_OTHER:
        return "other";
      case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
        return "package_state_change";
      case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
        return "package_updated";
      case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
        return "permission_change";
      case ApplicationExitInfo.REASON_SIGNALED:
        return "signaled";
      case ApplicationExitInfo.REASON_USER_REQUESTED:
        return "user_requested";
      case ApplicationExitInfo.REASON_USER_STOPPED:
        return "user_stopped";
      default:
        return "unknown";
    }
  }

  /**
   * Thresholds are in kilobytes: 64L << 10 is 65536 KB, which is 64 MB, so 100000 KB falls in
   * 64_127mb; zero or negative means unknown.
   */
  public static String memoryBucket(long kilobytes) {
    if (kilobytes <= 0L) return "unknown";
    if (kilobytes < 64L << 10) return "lt_64mb";
    if (kilobytes < 128L << 10) return "64_127mb";
    if (kilobytes < 256L << 10) return "128_255mb";
    if (kilobytes < 512L << 10) return "256_511mb";
    return "ge_512mb";
  }

  public static void reportPlayerFailure(boolean playbackStarted, String source, int errorCode, String errorCodeName) {
    // Read once into a local so the null check and the uses below see the same value of the
    // volatile field.
    final b_2 presentDeferred = reporter;
    String reason = errorCodeName == null ? "unknown" : errorCodeName.trim().toLowerCase();
    // Characters outside a-z, 0-9 and underscore become underscores and runs collapse: " IO
    // Timeout " trims to "io  timeout", becomes "io__timeout" and then "io_timeout".
    reason = reason.replaceAll("[^a-z0-9_]", "_").replaceAll("_+", "_");
    // A name of only spaces is empty after trimming and is reported as unknown.
    reason = reason.isEmpty() ? "unknown" : clipText(reason);
    Log.e("DualSubTvRuntime", "player_failure player=media3 source=" + source
        + " reason=" + reason + " code=" + errorCode);
    if (presentDeferred != null) {
      tagPlayback("media3", source, "failed");
      presentDeferred.a.d("tv_player_error_code", Integer.toString(errorCode));
      presentDeferred.a.d("tv_playback_started", Boolean.toString(playbackStarted));
      presentDeferred.b("tv_player_failure_reason", reason);
      // The report text joins player, reason and code, for example media3:io_timeout:7.
      t_2 failure = new t_2(clipText("media3") + ":" + reason + ":" + errorCode);
      r_2 core = presentDeferred.a;
      // No extra keys are attached to this report.
      Map map = Collections.EMPTY_MAP;
      core.o.a.a(new UiTask(core, failure));
    }
  }

  /**
   * Each value is clipped to 80 characters before being passed on; nothing is sent when reporter
   * is unset.
   */
  public static void tagPlayback(String playerType, String streamSource, String playerState) {
    final b_2 presentDeferred = reporter;
    if (presentDeferred == null) return;
    presentDeferred.b("tv_player_type", clipText(playerType));
    presentDeferred.b("tv_stream_source", clipText(streamSource));
    presentDeferred.b("tv_player_state", clipText(playerState));
  }
}
