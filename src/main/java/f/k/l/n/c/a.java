/*
 * Pairs two byte arrays; a() and b() return the same references the constructor received.
 */
package f.k.l.n.c;

final class a {
    private final byte[] first;
    private final byte[] second;

    a(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] a() {
        return this.first;
    }

    public byte[] b() {
        return this.second;
    }
}
