// Stands in for Firebase datatransport Transformer under this name: apply turns a value into bytes.
package tasks;

public interface SuccessListener {
    Object apply(Object input);
}
