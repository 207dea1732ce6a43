// Stand-in for androidx.core's FontsContractCompat.FontInfo: a fetched font's file uri and result code (0 is OK).
package typefaces;

import android.net.Uri;

public final class FontInfo {
    public final Uri uri;
    public final int resultCode;

    public FontInfo(Uri uri, int resultCode) {
        this.uri = uri;
        this.resultCode = resultCode;
    }
}
