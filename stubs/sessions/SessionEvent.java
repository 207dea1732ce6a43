// Stands in for Firebase Sessions SessionEvent: sessions are not reported here, so it holds nothing.
package sessions;

public class SessionEvent {
}
