// Stand-in for googleid's sign-in-with-Google credential option (the type of credential asked for).
package option;

public final class CredentialOption {
    public final String type = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
}
