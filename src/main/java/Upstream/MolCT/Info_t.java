/*
 * Holds a limit, entry count and dimension count, defaulting to two dimensions.
 */
package Upstream.MolCT;

public class Info_t {
    public int limit;
    public int entries;
    public short dimensions;


    public Info_t() {
        this.limit = this.entries = 0;
        this.dimensions = 2;
    }
}
