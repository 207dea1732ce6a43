package com.revenuecat.purchases;

import android.graphics.Bitmap;

import app.tv2.ArtworkLoader;

/**
 * Deferred action with four Object payloads; m picks the case. Kind 1 downloads a recent
 * playback's artwork on the loader's pool, caches it under the card's key and hands it to the
 * card's callback on the main thread.
 */
public final class d_2 implements Runnable {
    public final int m;
    public final Object n;
    public final Object o;
    public final Object p;
    public final Object q;
    public final Object r;

    public d_2(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.m = i;
        this.n = obj;
        this.o = obj2;
        this.p = obj3;
        this.q = obj4;
        this.r = obj5;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 1: {
                ArtworkLoader loader = (ArtworkLoader) this.n;
                String url = (String) this.o;
                String cacheKey = (String) this.q;
                androidx.media3.exoplayer.hls.a_2 target = (androidx.media3.exoplayer.hls.a_2) this.r;
                // An empty URL (no artwork known) answers null without a request.
                Bitmap bitmap = url.isEmpty() ? null : ArtworkLoader.fetchBitmap(url);
                if (bitmap != null) {
                    loader.cache.put(cacheKey, bitmap);
                }
                loader.mainHandler.post(new androidx.activity.j_2(target, bitmap, 24));
                return;
            }
            default:
                return;
        }
    }
}
