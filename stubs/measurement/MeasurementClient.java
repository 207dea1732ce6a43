// Stand-in for Play services measurement's service client (no service here): tasks given to it run at once and
// what they deliver is kept.
package measurement;

public final class MeasurementClient extends MeasurementComponent {
    public final java.util.List<Object> delivered = new java.util.ArrayList<>();

    public Object buildMetadata(boolean full) {
        return full;
    }

    public void runOnService(Runnable task) {
        task.run();
    }
}
