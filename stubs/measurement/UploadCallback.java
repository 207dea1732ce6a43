// Stand-in for Play services measurement's server-side upload callback: one batch's response.
package measurement;

public interface UploadCallback {
    void onUploadResponse(int status, Throwable error, byte[] body);
}
