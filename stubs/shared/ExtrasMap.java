// Stand-in for androidx.lifecycle's CreationExtras: map holds the extras by key.
package shared;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExtrasMap {
    public final Map<Object, Object> map = new LinkedHashMap<>();
}
