package app.tv

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.credentials.CredentialProvider
import app.auth.AuthResponseParser
import app.state.PurchaseIntroState
import app.state.PurchaseState
import com.zenritor.R
import com.zenritor.tv.TvPurchaseActivity

/**
 * Forwards results to the enclosing [TvPurchaseActivity].
 */
class TvPurchaseCallbacks(
    private val activity: TvPurchaseActivity,
) : ResultListener {

    /**
     * Shows the intro message for [PurchaseIntroState]; any other state
     * requests Google sign-in again.
     */
    override fun onStateChanged(state: PurchaseState) {
        // Changes arriving while the activity is not active are dropped.
        if (!activity.isActive()) return
        if (state is PurchaseIntroState) {
            activity.showError(R.string.tv_purchase_intro)
        } else {
            activity.requestGoogleSignIn()
        }
    }

    /**
     * Signs in with the ID token parsed from the result's payload, or shows
     * the sign-in error when the payload is missing or cannot be parsed.
     */
    override fun onSignInResult(result: SelectionRequest) {
        if (!activity.isActive()) return
        try {
            val cache = result.cache
            // Only a TypedPayload carries a store that can be parsed; any other cache type counts
            // as a sign-in error.
            if (cache !is TypedPayload) {
                activity.showError(R.string.tv_purchase_sign_in_error)
                return
            }
            val user = AuthResponseParser.parse(cache.store)
            activity.signInWithIdToken(user.idToken)
        } catch (e: Exception) {
            activity.showError(R.string.tv_purchase_sign_in_error)
            return
        }
    }

    /**
     * Instantiates the providers named in the services' meta-data and returns
     * the single one available on the device, or null if there is none or
     * more than one.
     */
    override fun findCredentialProvider(): CredentialProvider? {
        val context: Context = activity
        val info = context.packageManager.getPackageInfo(
            context.packageName, PackageManager.GET_META_DATA or PackageManager.GET_SERVICES,
        )
        // Services without meta-data or without the key are skipped; a null services array gives
        // an empty list.
        val keys = info.services?.mapNotNull {
            it.metaData?.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
        }.orEmpty()
        val names = keys.toList()

        var found: CredentialProvider? = null
        for (fqn in names) {
            try {
                val ctor = Class.forName(fqn).getConstructor(Context::class.java)
                val provider = ctor.newInstance(context) as CredentialProvider
                // Providers unavailable on the device are skipped and never count toward the
                // one-provider limit.
                if (!provider.isAvailableOnDevice()) continue
                // A second provider that is available makes the result null, rather than returning
                // whichever was found first.
                if (found != null) {
                    Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
                    return null
                }
                found = provider
            } catch (t: Throwable) {
                continue
            }
        }
        return found
    }
}
