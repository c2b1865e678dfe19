/*
 * Captures GIF frames by drawing a Glide GifDrawable onto a bitmap-less canvas, then reading the
 * frame loader's current bitmap through reflection that is resolved once when the class loads. The
 * inherited frame source drives the capture, and the start and stop hooks here control the
 * drawable's playback.
 */
package app.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GifFrameExtractor extends app.frame.capture.drawable.DrawableFrameSource {
    
    // Reflective path from the GIF drawable to its state's frame loader and current frame
    private static Field stateField;
    private static Field frameLoaderField;
    private static Method getCurrentFrameMethod;
    
    static {
        try {
            stateField = GifDrawable.class.getDeclaredField("state");
            stateField.setAccessible(true);
            frameLoaderField = stateField.getType().getDeclaredField("frameLoader");
            frameLoaderField.setAccessible(true);
            getCurrentFrameMethod = frameLoaderField.getType().getDeclaredMethod("getCurrentFrame");
            getCurrentFrameMethod.setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private final Canvas canvas = new Canvas();
    
    public GifFrameExtractor(GifDrawable drawable, boolean showReview) {
        super(drawable, showReview);
    }
    
    @Override
    public Bitmap extractFrame(Drawable drawable) {
        drawable.draw(canvas);
        
        Bitmap bitmap = null;
        // Any reflective failure, including a null handle left by the static block, is caught and
        // makes the method return null.
        try {
            Object state = stateField.get(drawable);
            Object frameLoader = frameLoaderField.get(state);
            bitmap = (Bitmap) getCurrentFrameMethod.invoke(frameLoader);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return bitmap;
    }
    
    @Override
    protected void stopDrawable(Drawable gifDrawable) {
        ((GifDrawable) gifDrawable).stop();
    }
    
    @Override
    protected void startDrawable(Drawable gifDrawable) {
        ((GifDrawable) gifDrawable).start();
    }
}
