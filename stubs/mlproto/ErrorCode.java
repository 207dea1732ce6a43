// Stand-in for ML Kit's logged error codes.
package mlproto;

public enum ErrorCode {
    NO_ERROR,
    UNKNOWN_ERROR,
}
