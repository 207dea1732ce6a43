// Stand-in for media3's OkHttpDataSource: HTTP(S) through the OkHttp client it is given.
package androidx.media3.datasource.okhttp;

import android.net.Uri;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.HttpStreamSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSource extends HttpStreamSource {
    private final Call.Factory callFactory;
    private Response response;

    private OkHttpDataSource(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        // The request is a plain GET built from the URI alone, whereas media3's OkHttpDataSource
        // also sends the DataSpec's position and length as a Range header, along with its method,
        // body and headers.
        Request request = new Request.Builder().url(dataSpec.uri.toString()).build();
        try {
            response = callFactory.newCall(request).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec);
        }
        if (!response.isSuccessful()) {
            int code = response.code();
            String message = response.message();
            close();
            throw new InvalidResponseCodeException(code, message, dataSpec);
        }
        stream = response.body().byteStream();
        return response.body().contentLength();
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
        }
        stream = null;
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory);
        }
    }
}
