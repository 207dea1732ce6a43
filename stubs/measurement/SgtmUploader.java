// Stands in for GMS measurement's sGTM uploader: the runtime it reports through.
package measurement;

public final class SgtmUploader extends WorkerChecks {
    public final MeasurementRuntime runtime;

    public SgtmUploader(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }
}
