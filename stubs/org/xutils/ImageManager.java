// Stand-in for xUtils 3's image manager behind x.image(): loads an image from http(s), a file, a
// content or file uri or assets (assets:// or file:///android_asset/) on a worker thread, decodes
// it and shows it in the view on the main thread; loadFile saves the image to a file.
package org.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public final class ImageManager {

    private static final ImageOptions DEFAULT_OPTIONS = new ImageOptions.Builder().build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xImage");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final LruCache<String, Bitmap> MEM_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The url each view was last bound to, so a late result of an older bind is dropped. */
    private final Map<ImageView, String> boundUrls = new WeakHashMap<>();

    ImageManager() {
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null, null);
    }

    public void bind(ImageView view, String url, ImageOptions options) {
        bind(view, url, options, null);
    }

    public void bind(final ImageView view, final String url, ImageOptions options,
                     final Callback.CommonCallback<Drawable> callback) {
        final ImageOptions opts = options == null ? DEFAULT_OPTIONS : options;
        boundUrls.put(view, url);
        if (opts.getImageScaleType() != null) {
            view.setScaleType(opts.getImageScaleType());
        }
        Bitmap cached = url != null && opts.isUseMemCache() ? MEM_CACHE.get(url) : null;
        if (cached != null) {
            showResult(view, url, opts, cached, null, callback);
            return;
        }
        if (opts.getLoadingDrawableId() != 0) {
            view.setImageResource(opts.getLoadingDrawableId());
        }
        final Context context = view.getContext().getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    // Decodes the whole image at full size and keeps it only in the memory cache,
                    // unlike xUtils, which scales the decode down to the options' maximum size or
                    // the view's size and also keeps a disk cache.
                    bitmap = decode(readBytes(context, url), url);
                    if (opts.isUseMemCache()) {
                        MEM_CACHE.put(url, bitmap);
                    }
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(view, url, opts, result, failure, callback);
                    }
                });
            }
        });
    }

    private void showResult(ImageView view, String url, ImageOptions opts, Bitmap bitmap, Throwable failure,
                            Callback.CommonCallback<Drawable> callback) {
        String current = boundUrls.get(view);
        if (current == null ? url != null : !current.equals(url)) {
            if (callback != null) {
                callback.onCancelled(new Callback.CancelledException("view rebound to " + current));
                callback.onFinished();
            }
            return;
        }
        if (failure != null) {
            if (opts.getFailureDrawableId() != 0) {
                view.setImageResource(opts.getFailureDrawableId());
            }
            if (callback != null) {
                callback.onError(failure, false);
                callback.onFinished();
            }
            return;
        }
        Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        view.setImageDrawable(drawable);
        if (callback != null) {
            try {
                callback.onSuccess(drawable);
            } catch (Throwable t) {
                callback.onError(t, true);
            }
            callback.onFinished();
        }
    }

    /** Saves the image at url to a file and hands the file to the callback. */
    public Callback.Cancelable loadFile(final String url, ImageOptions options,
                                        final Callback.CacheCallback<File> callback) {
        final boolean[] cancelled = {false};
        final Future<?> future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Throwable error = null;
                try {
                    byte[] data = readBytes(null, url);
                    decode(data, url);
                    // Every call saves the image to a new temporary file, unlike xUtils, which
                    // answers with the image's file in its own disk cache.
                    file = File.createTempFile("ximage", null);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (Throwable t) {
                    error = t;
                }
                final File result = file;
                final Throwable failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled[0]) {
                            callback.onCancelled(new Callback.CancelledException("image load cancelled: " + url));
                        } else if (failure != null) {
                            callback.onError(failure, false);
                        } else {
                            try {
                                callback.onSuccess(result);
                            } catch (Throwable t) {
                                callback.onError(t, true);
                            }
                        }
                        callback.onFinished();
                    }
                });
            }
        });
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                cancelled[0] = true;
                future.cancel(false);
            }

            @Override
            public boolean isCancelled() {
                return cancelled[0];
            }
        };
    }

    private static Bitmap decode(byte[] data, String url) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        return bitmap;
    }

    private static byte[] readBytes(Context context, String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("empty image url");
        }
        InputStream in;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() >= 300) {
                int code = connection.getResponseCode();
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = connection.getInputStream();
        } else if (scheme.equals("assets") && context != null) {
            in = context.getAssets().open(url.substring("assets://".length()));
        } else if ((scheme.equals("content") || scheme.equals("android.resource")) && context != null) {
            in = context.getContentResolver().openInputStream(uri);
        } else if (scheme.equals("file") && uri.getPath().startsWith("/android_asset/") && context != null) {
            in = context.getAssets().open(uri.getPath().substring("/android_asset/".length()));
        } else if (scheme.equals("file")) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = new FileInputStream(url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
