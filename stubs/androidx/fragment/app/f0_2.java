package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import d.a_2;

/**
 * Stand-in for the ActivityResultContract the first commit builds as f0_2(kind). Kind 2 is
 * StartActivityForResult: the input is the intent to start, the output an ActivityResult (d.a_2).
 */
public final class f0_2 {
    public final int kind;

    public f0_2(int kind) {
        this.kind = kind;
    }

    public Intent createIntent(Context context, Object input) {
        return (Intent) input;
    }

    public Object parseResult(int resultCode, Intent data) {
        return new a_2(resultCode, data);
    }
}
