// Stands in for ML Kit's translate exception: its logged error code.
package errors;

import mlproto.ErrorCode;

public class TranslateException extends Exception {
    public final ErrorCode code;

    public TranslateException(String message, ErrorCode code) {
        super(message);
        this.code = code;
    }
}
