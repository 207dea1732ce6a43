/*
 * Responds to an update dialog button by opening an update location chosen by updateChannel.
 * Channels 0 and 3 do nothing. Other channels build a URL from a fixed base, and channel 1 first
 * tries the Play Store listing for this package before falling back to that URL. A dialog shows
 * the URL when no activity can open it.
 */
package app.tv2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

import app.util.CommonHelpers;

import java.net.URI;
import java.util.Locale;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final TvPlayerActivity activity;
    public final int updateChannel;
    
    public UpdateDialogClickListener(final TvPlayerActivity activity, final int updateChannel) {
        this.activity = activity;
        this.updateChannel = updateChannel;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
        final int updateChannel = this.updateChannel;
        String string2 = null;
        if (updateChannel != 0) {
            if (updateChannel != 3) {
                String string;
                try {
                    final URI uri = new URI("https://updates.example/tv");
                    // The base is used only if it is https with a host and has no user info, query
                    // or fragment, since ?channel= is appended directly. Any failure leaves the
                    // URL null, and the click then does nothing.
                    if ("https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && uri.getUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null) {
                        final StringBuilder sb = new StringBuilder();
                        // Trailing slashes are stripped so that the query follows the path
                        // directly; a base ending in // gets ?channel=play right after its last
                        // path segment.
                        sb.append("https://updates.example/tv".replaceAll("/+$", ""));
                        String s;
                        if (updateChannel == 1) {
                            s = "play";
                        }
                        else {
                            s = "direct";
                        }
                        sb.append("?channel=");
                        sb.append(s);
                        string = sb.toString();
                    }
                    else {
                        string = null;
                    }
                }
                catch (final Exception ex) {
                    string = null;
                }
                string2 = string;
            }
        }
        if (string2 != null) {
            final TvPlayerActivity activity = this.activity;
            activity.analytics.logEvent("tv_update_opened", Analytics.params("update_channel", CommonHelpers.playbackSourceName(updateChannel).toLowerCase(Locale.ROOT)));
            if (updateChannel == 1) {
                try {
                    // The market intent is pinned to the Play Store package; if that app is
                    // missing or refuses, control falls through to the web URL.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + activity.getPackageName())).setPackage("com.android.vending"));
                    return;
                }
                catch (final ActivityNotFoundException | SecurityException ex2) {}
            }
            try {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(string2)));
            }
            catch (final ActivityNotFoundException | SecurityException ex3) {
                // As a last resort the URL text is shown in a dialog with a close button.
                new AlertDialog.Builder(activity, R.style.Theme_DualSubTv_Dialog).setTitle(R.string.update_open).setMessage("Downloader \u00b7 DOWNLOADER_CODE\n\n" + string2).setPositiveButton(R.string.close, new EmptyDialogClickListener()).show();
            }
        }
    }
}
