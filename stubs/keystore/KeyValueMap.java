// Stands in for Firebase Crashlytics KeysMap: the custom keys.
package keystore;

import java.util.HashMap;
import java.util.Map;

public final class KeyValueMap {
    public final Map<String, String> contents = new HashMap<>();
}
