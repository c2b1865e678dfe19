/*
 * Scores a module grid with QR mask-penalty rules. runPenalty() adds run penalties over rows and
 * over columns. finderPatternPenalty() counts finder-like patterns that have a light area on one
 * side. Both read cells directly from the array returned by c() on the matrix.
 */
package f.k.l.n.c;

final class MaskPenalty {

    // Penalty for runs of five or more equal cells, over rows and columns.
    static int runPenalty(b matrix) {
        return runPenalty(matrix, true) + runPenalty(matrix, false);
    }

    /**
     * With isHorizontal true each line is a row (height lines, each width long); with false each
     * line is a column.
     */
    private static int runPenalty(b matrix, boolean isHorizontal) {
        int lineCount;
        int lineLength;
        int penalty = 0;
        if (isHorizontal) {
            lineCount = matrix.d();
        } else {
            lineCount = matrix.e();
        }
        if (isHorizontal) {
            lineLength = matrix.e();
        } else {
            lineLength = matrix.d();
        }
        byte[][] array = matrix.c();
        for (int line = 0; line < lineCount; line++) {
            // -1 never equals a stored 0 or 1, so the first cell of each line always starts a new
            // run.
            byte previousBit = -1;
            int bitsInRun = 0;
            for (int column = 0; column < lineLength; column++) {
                byte bit = isHorizontal ? array[line][column] : array[column][line];
                if (bit == previousBit) {
                    bitsInRun++;
                } else {
                    if (bitsInRun >= 5) {
                        // A run of n cells (n of 5 or more) costs n - 2. For example, 7 equal
                        // cells add 7 - 5 + 3 = 5.
                        penalty += bitsInRun - 5 + 3;
                    }
                    previousBit = bit;
                    bitsInRun = 1;
                }
            }
            // A run that reaches the end of the line has no differing cell to close it, so it is
            // scored here.
            if (bitsInRun >= 5) {
                penalty += bitsInRun - 5 + 3;
            }
        }
        return penalty;
    }

    // Penalty for 1:1:3:1:1 patterns with a light area on one side, in rows and columns.
    static int finderPatternPenalty(b matrix) {
        int penalties = 0;
        byte[][] array = matrix.c();
        int width = matrix.e();
        int height = matrix.d();

        for (int y = 0; y < height; y++) {
            int x = 0;
            while (x < width) {
                byte[] arrayY = array[y];
                // Matches dark-light-dark-dark-dark-light-dark starting at x, with four light
                // cells before or after it. The four-cell ranges are clamped, so cells beyond the
                // edge count as light.
                if (x + 6 < width && arrayY[x] == 1 && arrayY[x + 1] == 0 && arrayY[x + 2] == 1 && arrayY[x + 3] == 1 && arrayY[x + 4] == 1 && arrayY[x + 5] == 0 && arrayY[x + 6] == 1 && (isLightHorizontal(arrayY, x - 4, x) || isLightHorizontal(arrayY, x + 7, x + 11))) {
                    penalties++;
                }
                // The column check shares the x loop and tests the vertical pattern starting at
                // row y in column x.
                if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (isLightVertical(array, x, y - 4, y) || isLightVertical(array, x, y + 7, y + 11))) {
                    penalties++;
                }
                x++;
            }
        }
        // Each match in a row or column costs 40.
        return penalties * 40;
    }

    /**
     * Returns true when row has no 1 in [from, to) after clamping. An empty clamped range, such as
     * from -4 to 0, returns true.
     */
    private static boolean isLightHorizontal(byte[] row, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, row.length);
        for (int i = start; i < end; i++) {
            if (row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as isLightHorizontal, but down column col over rows [from, to), clamped to the
     * image height.
     */
    private static boolean isLightVertical(byte[][] image, int col, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, image.length);
        for (int y = start; y < end; y++) {
            if (image[y][col] == 1) {
                return false;
            }
        }
        return true;
    }
}
