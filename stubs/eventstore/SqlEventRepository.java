// Stands in for Firebase datatransport SQLiteEventStore: the database of its upload contexts.
package eventstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class SqlEventRepository implements EventRepository {
    private final Context context;
    private SQLiteDatabase database;

    public SqlEventRepository(Context context) {
        this.context = context;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (this.database == null) {
            this.database = this.context.openOrCreateDatabase("com.google.android.datatransport.events", Context.MODE_PRIVATE, null);
            // Only transport_contexts is created here; Firebase's schema also holds events and
            // their metadata.
            this.database.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts (backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL)");
        }
        return this.database;
    }
}
