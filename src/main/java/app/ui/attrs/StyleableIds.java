/*
 * Shared static arrays of attribute resource ids: one with five entries, one with eight, and an
 * empty one.
 */
package app.ui.attrs;

public abstract class StyleableIds {

    public static final int[] colorAttrs = new int[] {
            0x010101a5, 0x0101031f, 0x01010647, 0x7f030029, 0x7f0300a2
    };

    public static final int[] sizeAttrs = new int[] {
            0x7f030086, 0x7f030087, 0x7f030088, 0x7f030089, 0x7f03008a, 0x7f03008b, 0x7f03008c, 0x7f03008d
    };

    public static final int[] emptyAttrs = new int[] {};

}
