// Stand-in for Firebase Sessions' local session settings: only a type here.
package sessions;

public final class SessionConfig {
}
