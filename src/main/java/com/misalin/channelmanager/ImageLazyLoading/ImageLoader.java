/*
 * Shows images fetched over HTTP in ImageView rows, decoding them on a two-thread pool and keeping
 * each decoded bitmap in a process-wide map keyed by URL. DisplayImage first tags the view with
 * its URL, then answers from the map at once or queues a download. The finished bitmap is stored
 * and posted back to the main thread, where it is set only if the view's tag still equals that
 * URL. The map and pool are static, so all loader instances share them, while each instance has
 * its own main-thread handler.
 */
package com.misalin.channelmanager.ImageLazyLoading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads room images off the main thread. The view keeps its layout image while an image loads,
 * and when the URL is empty or fails; loaded images are kept in memory.
 */
public class ImageLoader {

    /**
     * Synchronized because pool threads write it while the main thread reads it; entries are never
     * removed here, so it grows with each distinct URL loaded.
     */
    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most two downloads run at once; further ones wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Tagging comes before the early returns, so a reused view given an empty URL still makes
        // any pending post for its old URL fail the tag check.
        imageView.setTag(url);
        if (url == null || url.equals("")) {
            return;
        }
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result, from any failure, leaves the view with whatever image it already
                // has.
                final Bitmap loaded = download(url);
                if (loaded == null) {
                    return;
                }
                // Cached even when the view has since moved on, so the next request for this URL
                // is answered without the network.
                cache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the row may show another image by now
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses 15 s connect and 30 s read limits. Any exception, a timeout included, gives null, and
     * so does a body that BitmapFactory cannot decode.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
