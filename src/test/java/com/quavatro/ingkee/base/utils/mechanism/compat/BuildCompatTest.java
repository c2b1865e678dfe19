package com.quavatro.ingkee.base.utils.mechanism.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IContentProvider;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Size;

import com.quavatro.ingkee.base.utils.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildCompatTest {
    /** Media thumbnails of the asked size (Robolectric cannot decode a provider's image file). */
    static class Media extends ContentResolver {
        Media(Context context) {
            super(context);
        }

        @Override
        public Bitmap loadThumbnail(Uri uri, Size size, CancellationSignal signal) {
            return Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        }

        @Override
        protected IContentProvider acquireProvider(Context c, String name) {
            return null;
        }

        @Override
        public boolean releaseProvider(IContentProvider icp) {
            return false;
        }

        @Override
        protected IContentProvider acquireUnstableProvider(Context c, String name) {
            return null;
        }

        @Override
        public boolean releaseUnstableProvider(IContentProvider icp) {
            return false;
        }

        @Override
        public void unstableProviderDied(IContentProvider icp) {
        }
    }

    @Test
    public void isAtLeastQAndLoadThumbnailGivesTheResolversThumbnailOrNull() {
        assertTrue(BuildCompat.isAtLeastQ());
        Context app = RuntimeEnvironment.getApplication();
        Uri image = Uri.parse("content://media/external/images/1");
        // No provider answers it, so the resolver fails.
        assertNull(BuildCompat.loadThumbnail(image, 40, 30));
        ContentResolver media = new Media(app);
        GlobalContext.setAppContext(new ContextWrapper(app) {
            @Override
            public ContentResolver getContentResolver() {
                return media;
            }
        });
        Bitmap thumbnail = BuildCompat.loadThumbnail(image, 40, 30);
        assertEquals(40, thumbnail.getWidth());
        assertEquals(30, thumbnail.getHeight());
    }
}
