// Stands in for a Firebase datatransport request that the proto encoders write: only a type here.
package encoding;

public class EncodableRequest {
}
