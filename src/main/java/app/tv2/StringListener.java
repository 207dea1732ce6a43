/*
 * Callback that receives a single string value.
 */
package app.tv2;

public interface StringListener {
    void onValue(String s);
}
