// Stand-in for androidx.credentials' controller result-callback type.
package results;

public interface ResultCallback {
}
