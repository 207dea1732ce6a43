// Stands in for Firebase platform-info DefaultUserAgentPublisher: the library versions and the shared registrar.
package platform;

import java.util.Set;

public final class Aggregator {
    public final Set<?> versions;
    public final DialogAction registrar;

    public Aggregator(Set<?> versions, DialogAction registrar) {
        this.versions = versions;
        this.registrar = registrar;
    }
}
