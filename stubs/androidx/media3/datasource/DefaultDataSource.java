// Stand-in for media3's DefaultDataSource: local files, app resources and content URIs itself, the network through its base source.
package androidx.media3.datasource;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DefaultDataSource implements DataSource {
    private final Context context;
    private final DataSource baseDataSource;
    private DataSource networkSource;
    private InputStream stream;
    private Uri uri;

    public DefaultDataSource(Context context, DataSource baseDataSource) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.baseDataSource = baseDataSource;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // Only the base source hears of transfers here, whereas media3 also gives the listener to
        // its file, asset, content and resource sources.
        baseDataSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path.startsWith("/android_asset/")) {
                stream = context.getAssets().open(path.substring("/android_asset/".length()));
                return -1;
            }
            File file = new File(path);
            stream = new FileInputStream(file);
            return file.length();
        }
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            try {
                stream = context.getResources().openRawResource(resourceId(uri));
            } catch (Resources.NotFoundException e) {
                throw new FileNotFoundException("No resource for " + uri);
            }
            // media3 reports the resource's length here when it is known, rather than -1.
            return -1;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            stream = context.getContentResolver().openInputStream(uri);
            return -1;
        }
        networkSource = baseDataSource;
        return networkSource.open(dataSpec);
    }

    /** android.resource://package/id or android.resource://package/type/name. */
    private int resourceId(Uri uri) throws IOException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1 && segments.get(0).matches("\\d+")) {
            return Integer.parseInt(segments.get(0));
        }
        int id = segments.size() == 2
                ? context.getResources().getIdentifier(segments.get(1), segments.get(0), uri.getHost())
                : 0;
        if (id == 0) {
            throw new FileNotFoundException("No resource for " + uri);
        }
        return id;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return networkSource != null ? networkSource.read(buffer, offset, length) : stream.read(buffer, offset, length);
    }

    @Override
    public Uri getUri() {
        return networkSource != null ? networkSource.getUri() : uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return networkSource != null ? networkSource.getResponseHeaders() : Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        try {
            if (networkSource != null) {
                networkSource.close();
            } else if (stream != null) {
                stream.close();
            }
        } finally {
            networkSource = null;
            stream = null;
        }
    }

    public static final class Factory implements DataSource.Factory {
        private final Context context;
        private final DataSource.Factory baseDataSourceFactory;

        public Factory(Context context) {
            this(context, new DefaultHttpDataSource.Factory());
        }

        public Factory(Context context, DataSource.Factory baseDataSourceFactory) {
            this.context = context;
            this.baseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public DefaultDataSource createDataSource() {
            return new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
        }
    }
}
