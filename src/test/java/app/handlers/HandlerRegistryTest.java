/*
 * Registers an ImageEncoder whose encode methods do nothing and whose id is 7, then checks that
 * HandlerRegistry returns that same object for id 7 and null for id 8, which was never registered.
 */
package app.handlers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.codec.ImageEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class HandlerRegistryTest {
    @Test
    public void anEncoderComesBackUnderItsId() {
        ImageEncoder encoder = new ImageEncoder() {
            @Override
            public void encodeString(Context c, String t, OutputStream o, int w, int h, int color, int x, boolean f, int y, int p) {
            }

            @Override
            public void encodeBytes(Context c, byte[] b, OutputStream o, int w, int h, int color, int y, boolean x, int p) {
            }

            @Override
            public int getId() {
                return 7;
            }
        };
        HandlerRegistry.register(encoder);
        // assertSame requires the registered instance itself, not an equal copy.
        assertSame(encoder, HandlerRegistry.getHandler(7));
        assertNull(HandlerRegistry.getHandler(8));
    }
}
