// Stand-in for Play services measurement's runtime: its logger and service client.
package measurement;

public final class MeasurementRuntime {
    public final MeasurementLogger logger = new MeasurementLogger();
    private final MeasurementClient serviceClient = new MeasurementClient();

    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public MeasurementClient getServiceClient() {
        return serviceClient;
    }
}
