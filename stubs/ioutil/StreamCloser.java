// Stands in for Firebase Crashlytics CommonUtils.closeOrLog: closes, and logs a failure to close.
package ioutil;

import android.util.Log;
import java.io.Closeable;
import java.io.IOException;

public final class StreamCloser {
    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", message, e);
        }
    }
}
