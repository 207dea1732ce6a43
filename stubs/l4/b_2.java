// Stands in for Firebase Crashlytics FirebaseCrashlytics (crash reporting is not rebuilt): b sets a custom key on its core a.
package l4;

public final class b_2 {
    private static final b_2 instance = new b_2(new p4.r_2());
    public final p4.r_2 a;

    public b_2(p4.r_2 a) {
        this.a = a;
    }

    public static b_2 getInstance() {
        return instance;
    }

    public void b(String key, String value) {
        this.a.d(key, value);
    }
}
