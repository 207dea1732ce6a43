// Stands in for Play services Auth: the sign-in API's name.
package auth;

public final class AuthApis {
    public static final AuthApis GOOGLE_SIGN_IN_API = new AuthApis("Auth.GOOGLE_SIGN_IN_API");
    public final String name;

    public AuthApis(String name) {
        this.name = name;
    }
}
