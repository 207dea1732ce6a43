// Stands in for Firebase Sessions' settings serializer: only a type here.
package sessions;

public class SessionSerializer {
}
