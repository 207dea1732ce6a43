// Stands in for Firebase components ComponentContainer: setOf gives every component registered under a qualifier.
package components;

import java.util.Set;

public interface ComponentContainer {
    Set<?> setOf(Qualifier qualifier);
}
