package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.f0_2;

import d.b_2;
import d.f_2;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Stand-in for androidx.activity's ComponentActivity (q_2 is its scrambled name): j(contract,
 * callback) is registerForActivityResult, h() is getOnBackPressedDispatcher(). A launched intent
 * comes back to its callback with the result the started activity set. m is its main-thread executor,
 * s its fully-drawn reporter.
 */
public class ComponentActivity extends Activity {
    private final SparseArray<f0_2> contracts = new SparseArray<>();
    private final SparseArray<b_2> callbacks = new SparseArray<>();
    private final OnBackPressedDispatcher backDispatcher =
            new OnBackPressedDispatcher(ComponentActivity.super::onBackPressed);
    public final MainThreadExecutor m = new MainThreadExecutor();
    public final Lazy<t_2> s = LazyKt.lazy(t_2::new);

    public final f_2 j(f0_2 contract, b_2 callback) {
        int requestCode = callbacks.size() + 1;
        contracts.put(requestCode, contract);
        callbacks.put(requestCode, callback);
        return new f_2(this, contract, requestCode);
    }

    public final OnBackPressedDispatcher h() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }

    @Override
    public void reportFullyDrawn() {
        t_2 reporter = s.getValue();
        synchronized (reporter.b) {
            reporter.c = true;
        }
        super.reportFullyDrawn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        b_2 callback = callbacks.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        callback.e(contracts.get(requestCode).parseResult(resultCode, data));
    }
}
