// Stands in for ML Kit's logged event names.
package mlproto;

public enum EventName {
    ON_DEVICE_TRANSLATOR_LOAD,
}
