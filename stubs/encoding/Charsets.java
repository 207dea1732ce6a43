// Stands in for kotlin.text Charsets under the name DispatchAdapter imports.
package encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Charsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
}
