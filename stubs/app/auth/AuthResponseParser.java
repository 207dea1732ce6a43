// Stand-in for googleid's GoogleIdTokenCredential.createFrom: reads the ID token out of a credential's data.
package app.auth;

import android.os.Bundle;

public final class AuthResponseParser {
    static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
    public final String idToken;

    private AuthResponseParser(String idToken) {
        this.idToken = idToken;
    }

    public static AuthResponseParser parse(Object data) {
        // Only the token is read; createFrom also reads the profile fields.
        String idToken = ((Bundle) data).getString(KEY_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            throw new IllegalArgumentException("no ID token in the credential");
        }
        return new AuthResponseParser(idToken);
    }
}
