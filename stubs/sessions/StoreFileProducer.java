// Stands in for Firebase Sessions' data store file producer: the context and kind of the store's file.
package sessions;

import android.content.Context;

public final class StoreFileProducer {
    public final Context context;
    public final int kind;

    public StoreFileProducer(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
