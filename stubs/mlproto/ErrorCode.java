// Stands in for ML Kit's logging error codes.
package mlproto;

public enum ErrorCode {
    NO_ERROR,
    UNKNOWN_ERROR,
}
