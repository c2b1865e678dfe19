/*
 * Holds a byte grid addressed as (x, y) but stored row-major, so each cell is a[y][x]. The QR
 * writer draws only cells equal to 1. toString prints 0 and 1 and shows any other value as blank.
 */
package f.k.l.n.c;

import java.util.Arrays;

public final class b {
    // cells, indexed [y][x]
    private final byte[][] cells;
    private final int width;
    private final int height;

    public b(int width, int height) {
        // height rows of width bytes, all starting at 0.
        this.cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }


    /**
     * Overwrites every cell, row by row, with the same value.
     */
    public void a(byte value) {
        for (byte[] row : this.cells) {
            Arrays.fill(row, value);
        }
    }

    public byte b(int x, int y) {
        return this.cells[y][x];
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix; MaskPenalty reads
     * cells this way.
     */
    public byte[][] c() {
        return this.cells;
    }

    public int d() {
        return this.height;
    }

    public int e() {
        return this.width;
    }

    /**
     * Casting to byte keeps only the low 8 bits of value.
     */
    public void f(int x, int y, int value) {
        this.cells[y][x] = (byte) value;
    }

    public void g(int x, int y, boolean value) {
        byte[] row = this.cells[y];
        byte bit = 1;
        if (!value) {
            bit = 0;
        }
        row[x] = bit;
    }

    @Override
    public String toString() {
        // The capacity allows two characters per cell plus 2; for 21x21 that is 884. The newlines
        // push the length past this, and the builder grows as needed.
        StringBuilder result = new StringBuilder((this.width * 2 * this.height) + 2);
        for (int y = 0; y < this.height; y++) {
            byte[] row = this.cells[y];
            for (int x = 0; x < this.width; x++) {
                byte cell = row[x];
                if (cell == 0) {
                    result.append(" 0");
                } else if (cell != 1) {
                    result.append("  ");
                } else {
                    result.append(" 1");
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
