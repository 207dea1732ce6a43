// Stands in for Play services OnFailureListener.
package tasks;

public interface ErrorListener {
    void onFailure(Exception e);
}
