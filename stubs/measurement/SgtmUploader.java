// Stand-in for Play services measurement's server-side uploader: the runtime it belongs to.
package measurement;

public final class SgtmUploader extends MeasurementComponent {
    public final Object runtime;

    public SgtmUploader(Object runtime) {
        this.runtime = runtime;
    }
}
