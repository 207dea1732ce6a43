package androidx.media3.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;

import com.zenritor.R;
import com.zenritor.tv.TvLocalVideoPickerActivity;
import com.zenritor.tv.TvPurchaseActivity;

import app.tv2.LocalVideoInfoTask;
import signin.SignInClient;

/**
 * The app's activity results (app code under a library package name). Kind 19: the video the
 * system picker returned is probed off the main thread, with a 10 s timeout. Kind 20: the Google
 * sign-in screen's ID token signs the purchase screen in. As a task, kind 12 is emoji2's follow-up for
 * a loaded glyph repository (then the second argument) on its main-thread queue.
 */
public final class p_2 implements d.b_2, Runnable {
    /** How long probing a picked video may take. */
    public static final long PICK_TIMEOUT_MS = 10_000L;
    public final int kind;
    public final Object activity;

    public p_2(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void e(Object value) {
        d.a_2 result = (d.a_2) value;
        if (kind == 19) {
            TvLocalVideoPickerActivity picker = (TvLocalVideoPickerActivity) activity;
            picker.pendingExternalPicker = false;
            Intent data = result.n;
            Uri uri = data == null ? null : data.getData();
            if (!picker.isActive() || result.m != Activity.RESULT_OK || uri == null) {
                picker.updateButtons();
                return;
            }
            picker.cancelPendingWork();
            int generation = picker.requestGeneration;
            // The read grants travel with the result, so the player can keep the persistable one.
            int grants = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            CancellationSignal signal = new CancellationSignal();
            picker.cancellationSignal = signal;
            picker.searching = true;
            picker.statusResId = 0;
            picker.pendingTimeout = new androidx.media3.exoplayer.audio.b_2(picker, generation, 1);
            picker.mainHandler.postDelayed(picker.pendingTimeout, PICK_TIMEOUT_MS);
            picker.pendingFuture = picker.pickerExecutor.submit(new LocalVideoInfoTask(picker, data.getType(), uri, signal,
                    data.getStringExtra(Intent.EXTRA_TITLE), generation, grants));
            picker.updateStatus();
            return;
        }
        TvPurchaseActivity purchase = (TvPurchaseActivity) activity;
        if (!purchase.isActive()) return;
        if (result.m != Activity.RESULT_OK) {
            purchase.showError(R.string.tv_purchase_intro);
            return;
        }
        purchase.signInWithIdToken(SignInClient.getIdToken(result.n));
    }

    @Override
    public void run() {
        // 12: the stand-in emoji2 keeps no load listeners, so there is no one on the main thread to
        // tell that the repository has loaded.
    }
}
