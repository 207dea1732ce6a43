// Stand-in for kotlin's KMutableIterator marker (b7.a_2): marks a Kotlin mutable iterator; no members.
package b7;

public interface a_2 {
}
