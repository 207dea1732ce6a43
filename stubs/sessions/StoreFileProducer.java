// Stands in for Firebase Sessions' data store file producer: the store's file in the app's files.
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

    @Override
    public String toString() {
        return new File(this.context.getFilesDir(), "datastore/firebaseSessions" + this.kind).getPath();
    }
}
