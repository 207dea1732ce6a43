/*
 * A unit of work that returns any object and may fail with an I/O or JSON error.
 */
package app.tv2;

import java.io.IOException;

import org.json.JSONException;

public interface JsonOperation {
  Object run() throws IOException, JSONException;
}
