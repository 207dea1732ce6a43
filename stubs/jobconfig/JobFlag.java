// Stands in for Firebase datatransport SchedulerConfig.Flag: what an upload job requires of the device.
package jobconfig;

public enum JobFlag {
    NETWORK_UNMETERED,
    DEVICE_CHARGING,
    DEVICE_IDLE,
}
