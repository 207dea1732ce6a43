// Stand-in for Firebase datatransport's encodable log request: only a type here.
package encoding;

public interface EncodableRequest {
}
