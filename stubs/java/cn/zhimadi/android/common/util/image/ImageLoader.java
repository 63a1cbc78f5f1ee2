/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image into an ImageView: a resource id (Integer) directly; a String (http(s) URL,
 * content:// or file:// URI, or file path) decoded on a background thread and set on the main
 * thread, unless the view was given another source meanwhile; null clears the view.
 */
public final class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final ImageLoader INSTANCE = new ImageLoader();
    private static final int MAX_SIDE = 1280;
    private static final int TIMEOUT_MS = 15_000;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ImageView, Object> wanted = new WeakHashMap<>();
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Images go to the target view, whose context is used, so this only returns the loader. */
    public ImageLoader with(Context context) {
        return this;
    }

    public Request load(Object source) {
        return new Request(source);
    }

    public final class Request {
        private final Object source;

        private Request(Object source) {
            this.source = source;
        }

        /** Call on the main thread. */
        public void into(ImageView view) {
            if (view == null) return;
            wanted.put(view, source);
            if (source instanceof Integer) {
                view.setImageResource((Integer) source);
                return;
            }
            String location = source == null ? "" : source instanceof File ? ((File) source).getPath() : source.toString();
            Bitmap cached = location.isEmpty() ? null : cache.get(location);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            view.setImageDrawable(null);
            if (location.isEmpty()) return;
            Context context = view.getContext().getApplicationContext();
            executor.execute(() -> {
                Bitmap bitmap = decode(context, location);
                if (bitmap == null) return;
                cache.put(location, bitmap);
                main.post(() -> {
                    if (source.equals(wanted.get(view))) view.setImageBitmap(bitmap);
                });
            });
        }
    }

    private static Bitmap decode(Context context, String location) {
        try (InputStream in = open(context, location)) {
            byte[] bytes = readAll(in);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + location, e);
            return null;
        }
    }

    private static InputStream open(Context context, String location) throws IOException {
        if (location.startsWith("http://") || location.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return connection.getInputStream();
        }
        if (location.startsWith("content:") || location.startsWith("android.resource:")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(location));
            if (in == null) throw new IOException("no content");
            return in;
        }
        String path = location.startsWith("file://") ? Uri.parse(location).getPath() : location;
        return new FileInputStream(path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
