// Stands in for GMS measurement's runtime: its logger and service client.
package measurement;

public final class MeasurementRuntime {
    public final MeasurementLogger logger = new MeasurementLogger();
    private final ServiceClient serviceClient = new ServiceClient();

    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public ServiceClient getServiceClient() {
        return this.serviceClient;
    }
}
