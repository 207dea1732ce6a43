// Stand-in for Play services measurement's service task: kind 8 stores an upload's status through the client.
package shared;

import measurement.MeasurementClient;

public final class TaskRunnable implements Runnable {
    public final MeasurementClient client;
    public final Object metadata;
    public final Object argument;
    public final int kind;

    public TaskRunnable(MeasurementClient client, Object metadata, Object argument, int kind) {
        this.client = client;
        this.metadata = metadata;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        client.delivered.add(argument);
    }
}
