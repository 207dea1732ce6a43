// Stand-in for ML Kit's translate event details: only a type here.
package mlproto;

public final class EventDetails {
}
