// Stand-in for Firebase encoders' ObjectEncoder: an Encoder for one object type.
package encoders;

public interface ObjectEncoder extends Encoder {
}
