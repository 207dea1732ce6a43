// Stands in for GMS measurement's logger: its verbose, warning and error channels.
package measurement;

import android.util.Log;

public final class MeasurementLogger {
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel error = new LogChannel(Log.ERROR);
}
