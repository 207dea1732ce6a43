// Stand-in for Firebase encoders' proto encoding context: the output and the encoders it writes with.
package proto;

import java.io.OutputStream;
import java.util.Map;

import encoders.ObjectEncoder;

public final class ProtoEncoderContext {
    public final OutputStream output;
    public final Map<Object, Object> objectEncoders;
    public final Map<Object, Object> valueEncoders;
    public final ObjectEncoder fallbackEncoder;

    public ProtoEncoderContext(OutputStream output, Map<Object, Object> objectEncoders, Map<Object, Object> valueEncoders,
            ObjectEncoder fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }
}
