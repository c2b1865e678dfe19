/*
 * Pairs two byte arrays; a() and b() return the same references the constructor received.
 */
package f.k.l.n.c;

final class a {
    private final byte[] a;
    private final byte[] b;

    a(byte[] first, byte[] second) {
        this.a = first;
        this.b = second;
    }

    public byte[] a() {
        return this.a;
    }

    public byte[] b() {
        return this.b;
    }
}
