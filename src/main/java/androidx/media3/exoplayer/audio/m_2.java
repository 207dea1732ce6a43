/*
 * Static helpers that each make one platform call, except D and r, which do nothing. They build
 * credential requests for a fixed credential type, set an AudioTrack builder's context, create a
 * named SurfaceSyncGroup, set a SurfaceView's surface lifecycle, and allow background activity
 * starts for pending intents. The credential helpers chain: g creates an option builder, e marks
 * it, j creates a request builder, and x adds a built option to that request.
 */
package androidx.media3.exoplayer.audio;

import android.app.ActivityOptions;
import android.content.Context;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialRequest;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

public abstract class m_2 {
    public static void D() {
    }

    public static void r() {
    }

    /**
     * The first bundle is the credential retrieval data and the second the candidate query data,
     * in the order the platform constructor takes them.
     */
    public static CredentialOption.Builder g(Bundle bundle, Bundle bundle2) {
        return new CredentialOption.Builder("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", bundle, bundle2);
    }

    public static CredentialOption.Builder e(CredentialOption.Builder builder) {
        // Requires that a system credential provider serve this option.
        return builder.setIsSystemProviderRequired(true);
    }

    public static void x(GetCredentialRequest.Builder builder, CredentialOption credentialOption) {
        builder.addCredentialOption(credentialOption);
    }

    public static GetCredentialRequest.Builder j(Bundle bundle) {
        return new GetCredentialRequest.Builder(bundle);
    }

    public static void y(AudioTrack.Builder builder, Context context) {
        builder.setContext(context);
    }

    public static SurfaceSyncGroup n() {
        // Each call returns a new group with the same fixed name.
        return new SurfaceSyncGroup("exo-sync-b-334901521");
    }

    public static void z(SurfaceView surfaceView) {
        // Value 2 is SurfaceView.SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT, which ties the surface to
        // window attachment rather than to visibility.
        surfaceView.setSurfaceLifecycle(2);
    }

    public static void v(ActivityOptions activityOptions) {
        // Value 1 is ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED.
        activityOptions.setPendingIntentBackgroundActivityStartMode(1);
    }
}
