// Stands in for OkHttp's OkHttpClient under its renamed name: OkHttp's own client, built from the builder's settings.
package httpclient;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HttpClient implements Call.Factory {
    public final OkHttpClient client;

    public HttpClient(HttpClientBuilder builder) {
        OkHttpClient.Builder real = new OkHttpClient.Builder()
                .followRedirects(builder.followRedirects)
                .followSslRedirects(builder.followSslRedirects);
        if (builder.sslSocketFactory != null && builder.trustManager != null) {
            real.sslSocketFactory(builder.sslSocketFactory, builder.trustManager);
        }
        if (builder.hostnameVerifier != null) {
            real.hostnameVerifier(builder.hostnameVerifier);
        }
        this.client = real.build();
    }

    @Override
    public Call newCall(Request request) {
        return this.client.newCall(request);
    }
}
