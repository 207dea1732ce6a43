package d;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.f0_2;

/**
 * Stand-in for androidx.activity.result.ActivityResultLauncher: a(input) is launch(input). It
 * starts the contract's intent for its request code; the activity hands the result back to the
 * registered callback.
 */
public class f_2 {
    private final ComponentActivity activity;
    private final f0_2 contract;
    private final int requestCode;

    public f_2(ComponentActivity activity, f0_2 contract, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public void a(Object input) {
        Intent intent = contract.createIntent(activity, input);
        activity.startActivityForResult(intent, requestCode);
    }
}
