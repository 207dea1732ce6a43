// Stands in for Firebase Sessions SettingsCache (sessions are not reported here): its context, configuration and store.
package settings;

import kotlin.coroutines.CoroutineContext;
import sessions.SessionConfig;
import storage.PreferenceStore;

public final class SettingsRepository {
    public final CoroutineContext context;
    public final SessionConfig config;
    public final PreferenceStore store;

    public SettingsRepository(CoroutineContext context, SessionConfig config, PreferenceStore store) {
        this.context = context;
        this.config = config;
        this.store = store;
    }
}
