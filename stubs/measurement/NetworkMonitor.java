// Stands in for GMS measurement's network monitor: whether the device is online.
package measurement;

public final class NetworkMonitor {
    public boolean connected = true;

    public boolean isNetworkConnected() {
        return this.connected;
    }
}
