// Stands in for ML Kit's translator event details: only a type here.
package mlproto;

public class EventDetails {
}
