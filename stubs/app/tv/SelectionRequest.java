// Stand-in for androidx.credentials' GetCredentialResponse: cache is the credential received.
package app.tv;

public final class SelectionRequest {
    public final Object cache;

    public SelectionRequest(Object cache) {
        this.cache = cache;
    }
}
