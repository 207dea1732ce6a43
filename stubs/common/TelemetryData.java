// Stand-in for Play services' telemetry batch: a version and the method calls it carries.
package common;

import java.util.List;

public final class TelemetryData {
    public final int version;
    public final List<MethodInvocation> invocations;

    public TelemetryData(int version, List<MethodInvocation> invocations) {
        this.version = version;
        this.invocations = invocations;
    }
}
