/*
 * A Media3 DataSource that chooses its real source on each open call. The URI is first checked by
 * PinStore. Hosts with a pinned TLS config are read through an OkHttp client from that config, and
 * other hosts use the default stack, optionally with an HTTP factory carrying a fixed user agent.
 * Transfer listeners are remembered so each newly created delegate receives all of them, and
 * reads, headers and the URI forward to the delegate from the latest open.
 */
package app.tv2;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.datasource.okhttp.OkHttpDataSource;

import com.zenritor.tv.TvPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public final class SwitchingDataSource implements DataSource {
    public final boolean useHttpFactory;
    public final TvPlayerActivity activity;
    /**
     * Kept across opens because each open builds a fresh delegate; a listener added after an open
     * also reaches the current delegate.
     */
    public final ArrayList transferListeners;
    /**
     * Null until the first open, so calling read before open throws NullPointerException, while
     * getUri and getResponseHeaders return null and an empty map.
     */
    public DefaultDataSource delegate;

    public SwitchingDataSource(boolean useHttpFactory, TvPlayerActivity activity) {
        this.useHttpFactory = useHttpFactory;
        this.activity = activity;
        this.transferListeners = new ArrayList();
    }

    @Override // androidx.media3.datasource.DataSource
    public final void addTransferListener(TransferListener transferListener) {
        this.transferListeners.add(transferListener);
        DefaultDataSource dataSource = this.delegate;
        if (dataSource != null) {
            dataSource.addTransferListener(transferListener);
        }
    }

    @Override // androidx.media3.datasource.DataSource
    public final void close() throws IOException {
        DefaultDataSource dataSource = this.delegate;
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override // androidx.media3.common.DataReader
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return this.delegate.read(buffer, offset, length);
    }

    @Override // androidx.media3.datasource.DataSource
    public final Map getResponseHeaders() {
        return this.delegate == null ? Collections.emptyMap() : this.delegate.getResponseHeaders();
    }

    @Override // androidx.media3.datasource.DataSource
    public final Uri getUri() {
        return this.delegate == null ? null : this.delegate.getUri();
    }

    @Override // androidx.media3.datasource.DataSource
    public final long open(DataSpec dataSpec) throws IOException {
        // Runs before any source is built, so an exception thrown here aborts the open.
        PinStore.checkUri(dataSpec.uri);
        TlsClientConfig config = PinStore.configFor(dataSpec.uri);
        // Pinned hosts go through their own OkHttp client; the rest use the default stack.
        if (config != null) {
            this.delegate = new DefaultDataSource(this.activity, new OkHttpDataSource.Factory(config.client).createDataSource());
        } else if (this.useHttpFactory) {
            this.delegate = new DefaultDataSource.Factory(this.activity, new DefaultHttpDataSource.Factory().setUserAgent("DualSub-TV/1.0.291-tv (+https://media-player.example)")).createDataSource();
        } else {
            this.delegate = new DefaultDataSource.Factory(this.activity).createDataSource();
        }
        Iterator iterator = this.transferListeners.iterator();
        while (iterator.hasNext()) {
            // Listeners are attached before opening so the open itself is reported to them.
            this.delegate.addTransferListener((TransferListener) iterator.next());
        }
        // The URI fragment is removed before the request, so a #... suffix never reaches the
        // server, while PinStore saw the full URI.
        return this.delegate.open(dataSpec.withUri(dataSpec.uri.buildUpon().fragment(null).build()));
    }
}
