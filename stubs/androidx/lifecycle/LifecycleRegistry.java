// Stand-in for androidx.lifecycle's LifecycleRegistry: d(event) records the event the owner last went through.
package androidx.lifecycle;

public final class LifecycleRegistry extends Lifecycle {
    public Event last;

    public void d(Event event) {
        last = event;
    }
}
