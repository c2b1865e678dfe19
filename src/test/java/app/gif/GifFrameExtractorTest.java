/*
 * Builds a small two-frame GIF in memory, decodes it with Glide's ByteBufferGifDecoder using the
 * app's Glide pools, and checks that GifFrameExtractor starts and stops the drawable and captures
 * a frame of the GIF's size.
 */
package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class GifFrameExtractorTest {
    /** A w x h GIF of two black and white frames; each pixel's LZW code follows a clear code. */
    private static byte[] gif(int w, int h) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Width and height each go into one low byte with a zero high byte, so both must stay
        // below 256.
        o.writeBytes(new byte[]{'G', 'I', 'F', '8', '9', 'a', (byte) w, 0, (byte) h, 0, (byte) 0x80, 0, 0,
                0, 0, 0, -1, -1, -1});
        for (int frame = 0; frame < 2; frame++) {
            o.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, (byte) w, 0, (byte) h, 0, 0, 2});
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0;
            int count = 0;
            for (int i = 0; i <= 2 * w * h; i++) {
                // Codes alternate: 4 before each pixel, then the pixel's 0 or 1, and one 5 after
                // the last pixel; adding frame flips the pattern so the two frames differ.
                int code = i == 2 * w * h ? 5 : i % 2 == 0 ? 4 : (i / 2 + frame) % 2;
                bits |= code << count;
                // Codes are 3 bits wide and packed from the low end; each full byte is written and
                // shifted out, e.g. after three codes count is 9, one byte goes and 1 bit carries.
                for (count += 3; count >= 8; count -= 8, bits >>= 8) {
                    data.write(bits);
                }
            }
            data.write(bits);
            // The data goes in one sub-block whose length takes one byte; for 6 x 4 the 49 codes
            // make 147 bits, 18 full bytes plus 1 partial, so 19.
            o.write(data.size());
            o.writeBytes(data.toByteArray());
            o.write(0);
        }
        o.write(0x3B);
        return o.toByteArray();
    }

    @Test
    public void theCurrentFrameIsCapturedAndTheDrawableStartsAndStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Glide glide = Glide.get(context);
        GifDrawable drawable = new ByteBufferGifDecoder(context, glide.getRegistry().getImageHeaderParsers(),
                glide.getBitmapPool(), glide.getArrayPool())
                .decode(ByteBuffer.wrap(gif(6, 4)), 6, 4, new Options()).get();
        assertEquals(2, drawable.getFrameCount());
        GifFrameExtractor extractor = new GifFrameExtractor(drawable, false);
        extractor.start();
        assertTrue(drawable.isRunning());
        Bitmap frame = extractor.captureFrame();
        assertEquals(6, frame.getWidth());
        assertEquals(4, frame.getHeight());
        extractor.stop();
        assertFalse(drawable.isRunning());
    }
}
