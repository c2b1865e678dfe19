/*
 * Holds a byte grid addressed as (x, y) but stored row-major, so each cell is a[y][x]. The QR
 * writer draws only cells equal to 1. toString prints 0 and 1 and shows any other value as blank.
 */
package f.k.l.n.c;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class b {
    // cells, indexed [y][x]
    private final byte[][] a;
    // width
    private final int b;
    // height
    private final int c;

    public b(int width, int height) {
        // The dimensions {height, width} create height rows of width bytes, all starting at 0.
        this.a = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{height, width});
        this.b = width;
        this.c = height;
    }


    /**
     * Overwrites every cell, row by row, with the same value.
     */
    public void a(byte value) {
        for (byte[] row : this.a) {
            Arrays.fill(row, value);
        }
    }

    public byte b(int x, int y) {
        return this.a[y][x];
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix; d_2 reads cells
     * this way.
     */
    public byte[][] c() {
        return this.a;
    }

    public int d() {
        return this.c;
    }

    public int e() {
        return this.b;
    }

    /**
     * Casting to byte keeps only the low 8 bits of value.
     */
    public void f(int x, int y, int value) {
        this.a[y][x] = (byte) value;
    }

    public void g(int x, int y, boolean value) {
        byte[] row = this.a[y];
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
        StringBuilder result = new StringBuilder((this.b * 2 * this.c) + 2);
        for (int y = 0; y < this.c; y++) {
            byte[] row = this.a[y];
            for (int x = 0; x < this.b; x++) {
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
