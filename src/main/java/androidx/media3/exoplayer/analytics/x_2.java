package androidx.media3.exoplayer.analytics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;

import app.tv2.Analytics;
import app.tv2.PairingPollConfig;
import app.tv2.PairingResponse;
import app.tv2.PurchaseRetryTask;
import app.tv2.ResultCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvPurchaseActivity;

/**
 * Result callback with two int payloads and an Object; m picks the case. Kind 1 receives a pairing
 * code for the player (n request id, o attempt); kind 2 the purchase screen's activation of this TV
 * (n the request id when it was sent, o the attempt).
 */
public final class x_2 implements ResultCallback {
    // A failed code request is tried again this many times before the failure shows.
    public static final int MAX_ATTEMPTS = 3;

    public final int m;
    public final int n;
    public final int o;
    public final Object p;

    public x_2(int i, int i2, int i3, Object obj) {
        this.n = i;
        this.o = i2;
        this.m = i3;
        this.p = obj;
    }

    @Override
    public final void handleResult(String error, Object response) {
        switch (this.m) {
            case 1: {
                TvPlayerActivity activity = (TvPlayerActivity) this.p;
                // A newer pairing attempt has started: this answer is stale.
                if (this.n != activity.lastDurationIndex || activity.isFinishing()) {
                    return;
                }
                if (error != null || !(response instanceof PairingPollConfig)) {
                    activity.analytics.logEvent("tv_pairing_code_request_failed", Analytics.params("retry_attempt", this.o,
                            "failure_reason", error == null ? "invalid_response" : error));
                    if (this.o + 1 < MAX_ATTEMPTS) {
                        int requestId = this.n;
                        int attempt = this.o + 1;
                        activity.mainHandler.postDelayed(() -> activity.requestPairingCode(requestId, attempt), 2000L * attempt);
                    } else {
                        activity.showPairingFailure(R.string.pairing_error);
                    }
                    return;
                }
                PairingPollConfig config = (PairingPollConfig) response;
                activity.pairingSession = config;
                // Polling refreshes the code once this wall-clock deadline has passed.
                activity.pairingExpiresAtMs = System.currentTimeMillis() + config.timeoutSeconds * 1000L;
                activity.pairingBodyText.setText(R.string.pairing_body);
                activity.pairingCodeText.setText(config.label);
                activity.pairingCodeText.setVisibility(View.VISIBLE);
                activity.pairingUrlText.setText(config.hint);
                activity.pairingUrlText.setVisibility(View.VISIBLE);
                // The same URL as a QR code, black on white, for the phone's camera.
                try {
                    BitMatrix qr = new QRCodeWriter().encode(config.hint, BarcodeFormat.QR_CODE, 360, 360);
                    int[] pixels = new int[360 * 360];
                    for (int i = 0; i < pixels.length; i++) pixels[i] = qr.get(i % 360, i / 360) ? 0xFF000000 : 0xFFFFFFFF;
                    activity.qrImageView.setImageBitmap(Bitmap.createBitmap(pixels, 360, 360, Bitmap.Config.ARGB_8888));
                    activity.qrImageView.setVisibility(View.VISIBLE);
                } catch (WriterException ignored) {
                }
                activity.analytics.logEvent("tv_pairing_code_shown", Analytics.params("retry_attempt", this.o,
                        "response_latency_ms", SystemClock.elapsedRealtime() - activity.accessCheckStartMs));
                activity.mainHandler.removeCallbacks(activity.pairingTimeoutRunnable);
                activity.mainHandler.postDelayed(activity.pairingTimeoutRunnable, config.pollIntervalSeconds * 1000L);
                return;
            }
            case 2: {
                TvPurchaseActivity activity = (TvPurchaseActivity) this.p;
                if (!activity.isActive() || this.n != activity.requestId) {
                    return;
                }
                // Only an authorized pairing carries the token that links this TV.
                if (error == null && response instanceof PairingResponse && ((PairingResponse) response).status == 2
                        && ((PairingResponse) response).pairingToken != null) {
                    activity.deviceInfo.Y(((PairingResponse) response).pairingToken);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else if (error == null && response instanceof PairingResponse && ((PairingResponse) response).status == 1
                        && this.o + 1 < MAX_ATTEMPTS) {
                    // A pairing not yet authorized is asked for again after a longer pause each time.
                    activity.mainHandler.postDelayed(new PurchaseRetryTask(activity, this.n, this.o), 2000L * (this.o + 1));
                } else {
                    activity.showError(R.string.tv_purchase_link_retry);
                }
                return;
            }
            default:
                return;
        }
    }
}
