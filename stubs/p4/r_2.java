// Stands in for Firebase Crashlytics CrashlyticsCore under its scrambled name: the same class as crashcore.AnalyticsCore.
package p4;

public final class r_2 extends crashcore.AnalyticsCore {
}
