// Stands in for GMS measurement's sGTM upload callback.
package measurement;

public interface UploadCallback {
    void onUploadResponse(int status, Throwable error, byte[] body);
}
