/*
 * Runs in the background to check whether a picked video URI can be opened, then fills in its MIME
 * type and display name. It posts a LocalVideoPickerResultTask with requestId and position to the
 * activity's main handler, so the result is applied on the UI thread. The shared
 * CancellationSignal is passed to the resolver calls and checked between steps, so a cancelled
 * request skips the optional lookups.
 */
package app.tv2;

import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.zenritor.R;
import com.zenritor.tv.TvLocalVideoPickerActivity;

import java.io.IOException;

public final class LocalVideoInfoTask implements Runnable {
    public final TvLocalVideoPickerActivity activity;
    public final String mimeType;
    public final Uri uri;
    public final CancellationSignal signal;
    public final String displayName;
    public final int requestId;
    public final int position;
    public LocalVideoInfoTask(TvLocalVideoPickerActivity activity, String mimeType,
                                  Uri uri, CancellationSignal signal,
                                  String displayName, int requestId, int position) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.uri = uri;
        this.signal = signal;
        this.displayName = displayName;
        this.requestId = requestId;
        this.position = position;
    }

    @Override public final void run() {
        final TvLocalVideoPickerActivity activity = this.activity;
        final Uri uri = this.uri;
        final CancellationSignal signal = this.signal;
        boolean readable = false;
        try {
            // Readability is tested by opening a read descriptor and closing it at once. Any
            // IOException or RuntimeException counts as unreadable.
            ParcelFileDescriptor descr = activity.getContentResolver()
                    .openFileDescriptor(uri, "r", signal);
            readable = descr != null;
            if (descr != null) descr.close();
        } catch (IOException | RuntimeException e) {
            readable = false;
        }

        String resolvedType = mimeType;
        if (readable && TextUtils.isEmpty(resolvedType) && !signal.isCanceled()) {
            try {
                resolvedType = activity.getContentResolver().getType(uri);
            } catch (RuntimeException e) {
                resolvedType = null;
            }
        }

        String resolvedName = readable ? displayName : "";
        // Only content: URIs are queried for OpenableColumns.DISPLAY_NAME, and only when no name
        // was supplied.
        if (readable && TextUtils.isEmpty(resolvedName)
                && "content".equals(uri.getScheme()) && !signal.isCanceled()) {
            try (Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null, signal)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int col = cursor.getColumnIndex(
                            OpenableColumns.DISPLAY_NAME);
                    if (col >= 0) resolvedName = cursor.getString(col);
                }
            } catch (RuntimeException e) {
                resolvedName = "";
            }
        }

        // Fallback order for the name is: the given name, the provider's display name, the last
        // path segment, then the generic string resource. Unreadable URIs always end with an empty
        // name.
        if (readable) {
            if (TextUtils.isEmpty(resolvedName)) {
                resolvedName = uri.getLastPathSegment();
            }
            if (TextUtils.isEmpty(resolvedName)) {
                resolvedName = activity.getString(R.string.tv_local_picker_video);
            }
        } else {
            resolvedName = "";
        }
        if (TextUtils.isEmpty(resolvedType)) {
            resolvedType = "video/*";
        }

        activity.mainHandler.post(new LocalVideoPickerResultTask(
                activity, signal, requestId, readable, uri, resolvedType, position,
                resolvedName));
    }
}
