// Stands in for Firebase Sessions' settings configuration: only a type here.
package sessions;

public class SessionConfig {
}
