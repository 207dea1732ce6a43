// Stands in for Firebase encoders Encoder: writes a value into an encoding context.
package encoders;

import java.io.IOException;
import proto.ProtoEncoderContext;

public interface Encoder {
    void encode(Object value, ProtoEncoderContext context) throws IOException;
}
