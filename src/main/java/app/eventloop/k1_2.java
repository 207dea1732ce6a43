package app.eventloop;

/**
 * Marker interface extending r6.h without adding members.
 */
public interface k1_2 extends r6.h {
}
