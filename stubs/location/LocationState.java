// Stand-in for appcompat's TwilightManager state holder (nothing computed yet).
package location;

public final class LocationState {
}
