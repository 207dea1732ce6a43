// Stands in for Firebase Crashlytics' user-data JSON: a JSONObject.
package metadata;

public final class UserDataJson extends org.json.JSONObject {
}
