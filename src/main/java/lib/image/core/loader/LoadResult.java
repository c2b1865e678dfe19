/*
 * What ImageLoader hands back: the decoded bitmap, or null with the reason in errMsg.
 */
package lib.image.core.loader;

import android.graphics.Bitmap;

public class LoadResult {

    public final Bitmap bitmap;
    public final String errMsg;

    public LoadResult(Bitmap bitmap, String errMsg) {
        this.bitmap = bitmap;
        this.errMsg = errMsg;
    }

}
