/*
 * QR error-correction levels, each with its format-information bits, which d() returns.
 */
package f.k.l.n.b;

public enum a {
    L(1),
    M(0),
    Q(3),
    H(2);
    
    private final int bits;

    private a(int bits) {
        this.bits = bits;
    }

    public int d() {
        return this.bits;
    }
}
