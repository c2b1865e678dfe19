/*
 * Turns a string into a QR bit matrix. It checks the contents, the format and the requested size,
 * and reads the error-correction level and margin from the hints. Encoder then builds the module
 * grid, and each dark module is copied as a square block into an output matrix, centred at the
 * largest whole-number scale that fits.
 */
package f.k.l.n;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Map;

// Renders the contents as a QR code, scaled into the requested size with a quiet zone.
public final class a implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (!contents.isEmpty()) {
            if (format == BarcodeFormat.QR_CODE) {
                if (width >= 0 && height >= 0) {
                    // Level L and a margin of 4 modules are the defaults when hints is null or
                    // lacks these keys.
                    ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;
                    int quietZone = 4;
                    if (hints != null) {
                        if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                            // The hint's string form must exactly match a constant name (L, M, Q
                            // or H), or valueOf throws IllegalArgumentException. A key mapped to
                            // null throws NullPointerException.
                            errorLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                        }
                        if (hints.containsKey(EncodeHintType.MARGIN)) {
                            // The margin hint is parsed from its string form, so a non-numeric
                            // value throws NumberFormatException.
                            quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                        }
                    }
                    ByteMatrix code = Encoder.encode(contents, errorLevel, hints).getMatrix();
                    if (code != null) {
                        int inputWidth = code.getWidth();
                        int inputHeight = code.getHeight();
                        // The margin counts on both sides. For a 21-module code with margin 4,
                        // qrWidth is 21 + 8 = 29.
                        int qrWidth = inputWidth + (quietZone << 1);
                        int qrHeight = inputHeight + (quietZone << 1);
                        // A requested size smaller than the code plus its margin is raised to that
                        // minimum. A width of 0 therefore gives the natural size at scale 1.
                        int outputWidth = Math.max(width, qrWidth);
                        int outputHeight = Math.max(height, qrHeight);
                        // The same whole-number scale is used on both axes. With width 100 and
                        // qrWidth 29 the scale is 100 / 29 = 3.
                        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
                        // Padding centres the scaled modules without the margin, so the margin
                        // becomes part of the padding. With width 100, 21 modules and scale 3,
                        // leftPadding is (100 - 63) / 2 = 18, which is at least the 4 * 3 = 12
                        // margin pixels.
                        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
                        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;
                        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
                        int inputY = 0;
                        int outputY = topPadding;
                        while (inputY < inputHeight) {
                            int outputX = leftPadding;
                            for (int inputX = 0; inputX < inputWidth; inputX++) {
                                // Only cells equal to 1 are drawn; any other value leaves the
                                // block unset.
                                if (code.get(inputX, inputY) == 1) {
                                    output.setRegion(outputX, outputY, multiple, multiple);
                                }
                                outputX += multiple;
                            }
                            inputY++;
                            outputY += multiple;
                        }
                        return output;
                    }
                    // Reached only when Encoder yields no matrix.
                    throw new IllegalStateException();
                }
                throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
            }
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        throw new IllegalArgumentException("Found empty contents");
    }
}
