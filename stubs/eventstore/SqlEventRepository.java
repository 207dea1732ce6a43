// Stand-in for Firebase datatransport's SQLite event store: the database that holds each backend's next request time.
package eventstore;

import android.database.sqlite.SQLiteDatabase;

public final class SqlEventRepository implements EventRepository {
    private final SQLiteDatabase database;

    public SqlEventRepository(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
