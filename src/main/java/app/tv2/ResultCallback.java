/*
 * Receives an error string and a response object through handleResult.
 */
package app.tv2;

public interface ResultCallback {
    void handleResult(String error, Object response);
}
