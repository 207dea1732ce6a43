// Stands in for Play services Task: the outcome of an asynchronous call.
package tasks;

import java.util.concurrent.Executor;

public abstract class Task<T> {
    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    public abstract Task<T> addListener(Executor executor, OnCompleteListener listener);
}
