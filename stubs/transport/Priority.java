// Stands in for Firebase datatransport Priority.
package transport;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST,
}
