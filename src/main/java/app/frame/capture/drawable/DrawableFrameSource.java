/*
 * Frame source over a Drawable: it holds the drawable and the showReview flag, starts and stops
 * the drawable through the subclass hooks, and captures the current frame through extractFrame.
 */
package app.frame.capture.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public abstract class DrawableFrameSource {
    
    protected final Drawable drawable;
    protected final boolean showReview;
    
    public DrawableFrameSource(Drawable drawable, boolean showReview) {
        this.drawable = drawable;
        this.showReview = showReview;
    }
    
    public void start() {
        startDrawable(drawable);
    }
    
    public Bitmap captureFrame() {
        return extractFrame(drawable);
    }
    
    public void stop() {
        stopDrawable(drawable);
    }
    
    public abstract Bitmap extractFrame(Drawable drawable);
    
    protected abstract void startDrawable(Drawable drawable);
    
    protected abstract void stopDrawable(Drawable drawable);
}
