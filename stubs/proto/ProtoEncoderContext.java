// Stands in for Firebase encoders-proto ProtobufDataEncoderContext: the output, the encoders by class and the fallback.
package proto;

import encoders.ObjectEncoder;
import java.io.OutputStream;
import java.util.Map;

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
