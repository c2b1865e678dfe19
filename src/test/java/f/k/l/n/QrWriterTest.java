/*
 * Checks the matrices that a's encode returns by drawing each as pixels and decoding it back with
 * ZXing's QRCodeReader. The tests look at the text, the 100 by 100 size, the error-correction
 * level taken from the hints and the width that the margin hint gives, plus the arguments that
 * throw IllegalArgumentException.
 */
package f.k.l.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.Map;

public class QrWriterTest {
    private static Result read(BitMatrix m) throws Exception {
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major: index i is column i % width and row i / width, so with width 100 index
            // 205 is (5, 2). A set module becomes opaque black and a clear one opaque white.
            pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        RGBLuminanceSource source = new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels);
        // decode throws ZXing's NotFoundException, ChecksumException or FormatException when no
        // code can be read, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    @Test
    public void helloBecomesA100x100CodeThatReadsBack() throws Exception {
        BitMatrix m = new a().encode("hello", BarcodeFormat.QR_CODE, 100, 100, null);
        assertEquals(100, m.getWidth());
        assertEquals(100, m.getHeight());
        assertEquals("hello", read(m).getText());
    }

    @Test
    public void theLevelAndMarginHintsAreTaken() throws Exception {
        for (String level : new String[]{"L", "M", "Q", "H"}) {
            BitMatrix m = new a().encode("hello", BarcodeFormat.QR_CODE, 100, 100,
                    Map.of(EncodeHintType.ERROR_CORRECTION, level));
            assertEquals(level, read(m).getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        }
        // a size of 0 gives the natural size: 21 modules and the margin on both sides
        assertEquals(29, new a().encode("hello", BarcodeFormat.QR_CODE, 0, 0, null).getWidth());
        // The unhinted width of 29 is 21 + 2 × 4, a margin of 4 modules a side; MARGIN 1 gives 21
        // + 2 × 1 = 23.
        assertEquals(23, new a().encode("hello", BarcodeFormat.QR_CODE, 0, 0,
                Map.of(EncodeHintType.MARGIN, 1)).getWidth());
    }

    @Test
    public void badInputThrows() {
        a writer = new a();
        // In turn: empty text, a format other than QR_CODE, a negative width and an unknown level
        // name.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.QR_CODE, 9, 9));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.AZTEC, 9, 9));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.QR_CODE, -1, 9));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.QR_CODE, 9, 9,
                Map.of(EncodeHintType.ERROR_CORRECTION, "X")));
    }
}
