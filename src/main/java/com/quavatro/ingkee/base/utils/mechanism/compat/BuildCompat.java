/*
 * Answers a platform-version question and loads media thumbnails by calling ContentResolver
 * through reflection, so the code builds and runs on API levels that lack the thumbnail method;
 * all members are static and share no state.
 */
package com.quavatro.ingkee.base.utils.mechanism.compat;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Size;

import com.quavatro.ingkee.base.utils.GlobalContext;

import java.lang.reflect.Method;

public class BuildCompat {

    // 判断是否为Android 10.
    public static boolean isAtLeastQ() {
        // Also true on a P-level preview build whose codename is "Q", which still reports the P
        // SDK number.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P ||
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.P &&
                        Build.VERSION.CODENAME.equalsIgnoreCase("Q"));
    }

    /**
     * Both constants resolve to the same storage permission string.
     */
    public static final String READ_MEDIA_IMAGES = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_MEDIA_VIDEO = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    // 通过反射调用 ContentResolver.loadThumbnail 加载缩略图，失败时返回 null
    @SuppressLint("NewApi")
    public static Bitmap loadThumbnail(Uri uri, int width, int height) {

        Size size = new Size(width, height);

        try {
            // On platforms without this method the lookup throws, the exception is caught below
            // and the method returns null.
            Method method = ContentResolver.class.getDeclaredMethod("loadThumbnail", Uri.class, Size.class, CancellationSignal.class);
            method.setAccessible(true);
            // Passing a null CancellationSignal means the load cannot be cancelled once started.
            return (Bitmap) method.invoke(GlobalContext.getContentResolver(), uri, size, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
