// Stands in for Play services OnCompleteListener: told when a task completed.
package tasks;

public interface OnCompleteListener {
    void onComplete(Task<?> task);
}
