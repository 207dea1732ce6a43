// Stand-in for Firebase datatransport's scheduler flags: the conditions an upload job waits for.
package jobconfig;

public enum JobFlag {
    NETWORK_UNMETERED,
    DEVICE_CHARGING,
    DEVICE_IDLE,
}
