/*
 * Decodes image files off the main thread, one at a time, and hands each LoadResult to its
 * Callback on the loader's thread.
 */
package lib.image.core.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public interface Callback {
        void onResult(LoadResult result);
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * One worker thread runs the requests in the order load was called, so a slow decode delays
     * every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(String path, Callback callback) {
        executor.execute(() -> {
            Bitmap bitmap = null;
            String errMsg = null;
            // The stream is closed when the block ends, whether decoding succeeded or threw.
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null rather than throwing when the data is not an image it
                // can read.
                if (bitmap == null) {
                    errMsg = "can't decode " + path;
                }
            } catch (IOException e) {
                errMsg = e.toString();
            }
            // Normally exactly one of bitmap and errMsg is set; if closing the stream throws after
            // a good decode, both are.
            callback.onResult(new LoadResult(bitmap, errMsg));
        });
    }

}
