// Stand-in for androidx.datastore's preferencesDataStoreFile: the file a named preferences store keeps its data in.
package app.factory;

import android.content.Context;

import java.io.File;

public final class PreferencesFactory {
    private PreferencesFactory() {
    }

    public static File create(Context context, String fileName) {
        return new File(context.getApplicationContext().getFilesDir(), "datastore/" + fileName);
    }
}
