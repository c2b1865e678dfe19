/*
 * Checks BuildCompat.isAtLeastQ and loadThumbnail under Robolectric with native graphics, so
 * bitmap encoding, decoding and scaling work on real pixels. Images, a test ContentProvider
 * registered under the app.images authority, serves an 80x60 red PNG. loadThumbnail is expected to
 * return null for a uri no provider serves and a 40x30 red bitmap for the served one.
 */
package com.quavatro.ingkee.base.utils.mechanism.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.quavatro.ingkee.base.utils.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Native graphics makes compress, decoding and getPixel use real pixel data, which the red check
 * at the end needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildCompatTest {
    /** Serves one 80x60 red PNG for any uri, as a media provider serves an image. */
    public static class Images extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File png = File.createTempFile("image", ".png");
                png.deleteOnExit();
                Bitmap image = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
                image.eraseColor(Color.RED);
                try (FileOutputStream out = new FileOutputStream(png)) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreate() {
            // true reports that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // PNG for every uri, matching what openFile serves.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void isAtLeastQAndLoadThumbnailGivesTheProvidersImageScaledOrNull() {
        // Relies on the test SDK level being Q or later.
        assertTrue(BuildCompat.isAtLeastQ());
        GlobalContext.setAppContext(RuntimeEnvironment.getApplication());
        // No provider serves it, so the resolver fails.
        assertNull(BuildCompat.loadThumbnail(Uri.parse("content://media/external/images/1"), 40, 30));
        // Registers Images under app.images, so only uris with that authority reach it.
        Robolectric.setupContentProvider(Images.class, "app.images");
        Bitmap thumbnail = BuildCompat.loadThumbnail(Uri.parse("content://app.images/images/1"), 40, 30);
        // The 80x60 source is scaled to the requested 40x30, and its centre pixel at 20,15 stays
        // red.
        assertEquals(40, thumbnail.getWidth());
        assertEquals(30, thumbnail.getHeight());
        assertEquals(Color.RED, thumbnail.getPixel(20, 15));
    }
}
