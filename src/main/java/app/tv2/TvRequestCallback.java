/*
 * Callback for two kinds of asynchronous reply to TvPlayerActivity, chosen by constructor. With a
 * cue key, accept handles a translation result; with a PairingPollConfig, handleResult handles a
 * pairing poll. Both drop replies that no longer match the activity's state: accept compares
 * attempt and key with cueSequence and activeCueTranslation, and handleResult compares the config
 * with pairingSession by identity. The pairing path decides whether to complete, fail, restart or
 * poll again. It counts poll errors in lastFooterIndex and consecutive errors in lastHeaderIndex,
 * and uses both for retry timing and logging.
 */
package app.tv2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.translate.holder.SwitchableHolder;
import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;
import pairing.PairingStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// ── Pairing ──────────────────────────────────────────────
public final class TvRequestCallback implements app.tv2.StringCallback,
                                                 app.tv2.ResultCallback {
    public final TvPlayerActivity activity;
    public final int attempt;
    /**
     * Holds either the expected translation key (a String) or the PairingPollConfig, and each
     * method casts it to the type its constructor stored.
     */
    public final Object payload;
    public final long startTimeMs;
    public TvRequestCallback(TvPlayerActivity activity,
                                 app.tv2.PairingPollConfig config, int attempt, long startTimeMs) {
        this.activity = activity;
        payload = config;
        this.attempt = attempt;
        this.startTimeMs = startTimeMs;
    }

    public TvRequestCallback(TvPlayerActivity activity,
                                 int attempt, String expectedTranslationKey, long requestStartMs) {
        this.activity = activity;
        payload = expectedTranslationKey;
        this.attempt = attempt;
        startTimeMs = requestStartMs;
    }

    @Override public void accept(String result) {
        final String expectedTranslationKey = (String) payload;
        final TvPlayerActivity activity = this.activity;
        // A stale reply, from an older cue or for text that is no longer active, is dropped
        // without touching any counters.
        if (attempt != activity.cueSequence
                || !expectedTranslationKey.equals(activity.activeCueTranslation)) {
            return;
        }

        /* Only the response for the cue still active may consume the stale flag. */
        if (activity.subtitleTranslator.authCheckRequested.getAndSet(false)) {
            activity.tryRelinkDevice();
        }
        activity.translationPending = false;
        // An empty result falls back to activeCueExtra. If that is empty too, the
        // translation-unavailable string is shown and the request counts as a failure.
        final String translation = TextUtils.isEmpty(result)
                ? activity.activeCueExtra
                : result;
        activity.scheduleDelayedCommand(
                expectedTranslationKey,
                attempt,
                TextUtils.isEmpty(translation)
                        ? activity.getString(R.string.translation_unavailable)
                        : translation);
        // Latency is measured from startTimeMs with elapsedRealtime and added to the total for
        // both successes and failures.
        final long requestDurationMs = SystemClock.elapsedRealtime() - startTimeMs;
        activity.translationLatencyTotalMs += requestDurationMs;
        if (TextUtils.isEmpty(translation)) {
            activity.translationFailureCount++;
        } else {
            activity.translationSuccessCount++;
        }

        Log.i(
                "DualSubTvPlayer",
                "translation_applied duration_ms=" + requestDurationMs
                        + " success=" + !TextUtils.isEmpty(translation)
                        + " chars=" + expectedTranslationKey.length());
        activity.reportRemoteState(true);
    }

    @Override public void handleResult(String error,
                                       Object result) {
        final app.tv2.PairingPollConfig config = (app.tv2.PairingPollConfig) payload;
        final app.tv2.PairingResponse response = (app.tv2.PairingResponse) result;
        final TvPlayerActivity activity = this.activity;
        // Replies are ignored when the activity is finishing or destroyed, or when pairingSession
        // has since been replaced or cleared.
        if (activity.isFinishing() || activity.isDestroyed()
                || activity.pairingSession != config) {
            return;
        }
        /* HTTP 404/410 mean the pairing code is gone: start a new pairing
         * instead of polling the old one again. */
        if (error != null) {
            String normalizedError = error.trim().toUpperCase();
            // Only these two codes restart pairing. Any other error falls through to the retry
            // path below.
            if ("HTTP_404".equals(normalizedError)
                    || "HTTP_410".equals(normalizedError)) {
                activity.refreshExpiredPairing();
                return;
            }
        }

        if (error == null && response != null) {
            final int status = response.status;
            // Any response resets the consecutive-error count used for backoff.
            activity.lastHeaderIndex = 0;
            // isExtraVisible makes the first-response event fire only once. If a status outside 1
            // to 4 reaches this point, it throws NullPointerException.
            if (!activity.isExtraVisible) {
                activity.isExtraVisible = true;
                final String statusName;
                switch (status) {
                case 1:
                    statusName = "PENDING";
                    break;
                case 2:
                    statusName = "AUTHORIZED";
                    break;
                case 3:
                    statusName = "DENIED";
                    break;
                case 4:
                    statusName = "EXPIRED";
                    break;
                default:
                    throw new NullPointerException();
                }
                activity.analytics.logEvent("tv_pairing_poll_first_response",
                        Analytics.params(
                                "pairing_status", statusName.toLowerCase(Locale.US),
                                "poll_attempt", attempt,
                                "response_latency_ms", TvPlayerActivity.elapsedSince(
                                        activity.loadStartMs)));
            }
            // Class 1 completes pairing, 2 clears the session and reports denial, 3 starts a fresh
            // pairing, and anything else polls again after pollIntervalSeconds.
            switch (PairingStatus.classify(status)) {
                case 1 -> {
                    List<Object> emptyList = Collections.emptyList();
                    Collections.unmodifiableList(new ArrayList<>(emptyList));
                    Collections.unmodifiableList(new ArrayList<>(emptyList));
                    Math.max(0L, 0L);
                    activity.onPairingAuthorized(
                            response.pairingToken, response.label, response.hint,
                            new ArrayList<>());
                }
                case 2 -> {
                    // Clearing pairingSession makes any reply still pending for this config fail
                    // the identity check above.
                    activity.pairingSession = null;
                    activity.analytics.logEvent("tv_pairing_failed",
                            Analytics.params(
                                    "event_result", "failed",
                                    "failure_reason", "denied",
                                    "pairing_method", "qr_or_code",
                                    "pairing_latency_ms", TvPlayerActivity.elapsedSince(
                                            activity.lastRenderMs)));
                    activity.showPairingFailure(R.string.pairing_denied);
                }
                case 3 -> activity.refreshExpiredPairing();
                // For example, a pollIntervalSeconds of 5 schedules the next poll in 5000 ms.
                default -> activity.scheduleSeekRetry(config.pollIntervalSeconds * 1000L);
            }
            return;
        }
        // Reached for any error, and also for a null response that came without an error.
        activity.lastFooterIndex++;
        activity.lastHeaderIndex++;
        final boolean transientError =
                SwitchableHolder.isTransientNetworkError(error);
        // The nominal delay is at least one second, so an interval of 0 or less becomes 1000 ms.
        final long nominalDelayMs = Math.max(
                1L, config.pollIntervalSeconds) * 1000L;
        final int consecutiveErrors = activity.lastHeaderIndex;
        long retryDelayMs = Math.max(1L, nominalDelayMs);
        /* Transient failures retry sooner for the first consecutive errors. */
        if (transientError && consecutiveErrors > 0 && consecutiveErrors <= Math.max(0, 2)) {
            final long backoffSteps = Math.min(consecutiveErrors, 4);
            retryDelayMs = Math.min(retryDelayMs, Math.max(1L, 900L) * backoffSteps);
        }
        // Logs at error counts 1, 3, 6, 9 and so on.
        if (activity.lastFooterIndex == 1
                || activity.lastFooterIndex % 3 == 0) {
            activity.analytics.logEvent("tv_pairing_poll_failed",
                    Analytics.params(
                            "failure_reason", Analytics.normalizeReason(error),
                            "poll_attempt", attempt,
                            "poll_error_count", activity.lastFooterIndex,
                            "consecutive_error_count", activity.lastHeaderIndex,
                            "transient_failure", transientError,
                            "retry_delay_ms", retryDelayMs,
                            "response_latency_ms", TvPlayerActivity.elapsedSince(
                                    startTimeMs)));
        }
        // A retry event is logged only when backoff actually shortened the delay.
        if (retryDelayMs < nominalDelayMs) {
            activity.analytics.logEvent(
                    "tv_pairing_poll_retry_scheduled",
                    Analytics.params(
                            "failure_reason", Analytics.normalizeReason(error),
                            "poll_attempt", attempt,
                            "consecutive_error_count", activity.lastHeaderIndex,
                            "retry_delay_ms", retryDelayMs));
        }
        activity.scheduleSeekRetry(retryDelayMs);
    }
}
