// Stand-in for Firebase Sessions' data store file producer: the file a store of this kind keeps its data in.
package sessions;

import android.content.Context;

import java.io.File;

public final class StoreFileProducer {
    public final Context context;
    public final int kind;

    public StoreFileProducer(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public File produceFile() {
        return new File(context.getFilesDir(), "datastore/firebase_session_settings_" + kind + ".preferences_pb");
    }
}
