/*
 * Callback that receives a single string value.
 */
package app.tv2;

public interface StringCallback {
  void accept(String value);
}
