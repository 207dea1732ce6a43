/*
 * Immutable pairing of an Intent with a display label.
 */
package app.tv2;

import android.content.Intent;

public final class IntentSpec {
    public final String label;
    public final Intent intent;

    public IntentSpec(Intent intent, String label) {
        this.label = label;
        this.intent = intent;
    }
}
