// Stands in for ML Kit Translator (on-device translation is not rebuilt): only closing one is called.
package ondevice;

import java.io.Closeable;

public class TranslatorHandle implements Closeable {
    public boolean closed;

    @Override
    public void close() {
        this.closed = true;
    }
}
