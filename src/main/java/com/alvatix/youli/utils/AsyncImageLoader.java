/*
 * Loads remote images into Drawables off the UI thread and remembers them per URL. loadDrawable
 * answers from the cache when it can. Otherwise it starts a thread that downloads and decodes the
 * image, then posts back to the main thread, where the result is cached and handed to the
 * callback. Every cache write therefore happens on the main thread.
 */
package com.alvatix.youli.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/** 异步加载网络图片，带软引用缓存 */
public class AsyncImageLoader {

    /**
     * Soft references let the garbage collector drop images under memory pressure; a cleared entry
     * then counts as a miss.
     */
    private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /** 已缓存时直接返回，否则返回 null 并在加载后回调 */
    public Drawable loadDrawable(Context context, final String imageUrl, final ImageCallback callback) {
        SoftReference<Drawable> ref = imageCache.get(imageUrl);
        // ref.get() is checked because a soft reference can be cleared while its key stays in the
        // map.
        if (ref != null && ref.get() != null) {
            return ref.get();
        }
        // Each miss starts its own thread, so two requests for the same URL made before the first
        // finishes download it twice.
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    drawable = Drawable.createFromStream(in, "src");
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Drawable result = drawable;
                // Hops back to the main thread before touching the cache or calling back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failures are not cached, so the next request for that URL tries again.
                        if (result != null) {
                            imageCache.put(imageUrl, new SoftReference<Drawable>(result));
                        }
                        // Always called, with null when the download or decoding failed, so
                        // callbacks must handle a null drawable.
                        callback.imageLoaded(result, imageUrl);
                    }
                });
            }
        }.start();
        // A null return here means loading is under way, not that it failed.
        return null;
    }
}
