/*
 * Sources of the avatar bitmaps that SpineManager.playFromDir zips with the Spine model. An empty
 * url emits a null bitmap at once, so the zip still goes on without that avatar.
 */
package app.spine.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ResourceSourceFactory {

    public static Observable<Bitmap> loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            return Observable.just(null);
        }
        // The avatar is read and decoded off the main thread.
        return Observable.fromCallable(() -> {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }).subscribeOn(Schedulers.io());
    }
}
