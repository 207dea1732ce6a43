// Stands in for Firebase datatransport's transport: baseJob is the context it sends under.
package scheduling;

public final class ComponentRegistry {
    public final Job baseJob;

    public ComponentRegistry(Job baseJob) {
        this.baseJob = baseJob;
    }
}
