// Stands in for Play services GoogleSignInClient (sign-in is not rebuilt): the sign-in screen answers with an ID token for the account a test names, or with a cancel.
package signin;

import android.app.Activity;
import android.content.Intent;
import auth.AuthApis;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import java.util.UUID;
import mapper.ExceptionMapper;

public class SignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    private static String account;
    private static boolean cancel;

    public final Activity activity;
    public final GoogleSignInOptions options;

    public SignInClient(Activity activity, AuthApis api, GoogleSignInOptions options, ExceptionMapper mapper) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
                .putExtra("serverClientId", this.options.s);
    }

    /** For tests: the account that signs in; null (the default) signs in no one. */
    public static void setAccountForTest(String name) {
        account = name;
    }

    /** For tests: the person cancels the sign-in screen. */
    public static void setCancelForTest(boolean cancelled) {
        cancel = cancelled;
    }

    /** The sign-in screen's result code: OK only for a named account that did not cancel. */
    public static int answerCode() {
        return cancel || account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    /** The sign-in screen's result data: the account's ID token, or none with a cancel. */
    public static Intent answerData() {
        if (answerCode() != Activity.RESULT_OK) {
            return null;
        }
        return new Intent().putExtra(EXTRA_ID_TOKEN, "signin-standin:" + UUID.randomUUID() + ":" + account);
    }

    /** The ID token in a sign-in result's data, or null when the sign-in was cancelled. */
    public static String getIdToken(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
    }
}
