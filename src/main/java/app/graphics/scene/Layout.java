/*
 * An immutable group of four ints (width, height, start and end) that is compared by value.
 */
package app.graphics.scene;

public final class Layout {
    public final int width;
    public final int height;
    public final int start;
    public final int end;

    public Layout(int width, int height, int start, int end) {
        this.width = width;
        this.height = height;
        this.start = start;
        this.end = end;
    }

    /**
     * Equal only to another Layout with all four fields equal; null and other types give false.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Layout)) {
            return false;
        }
        Layout layout = (Layout) obj;
        if (this.width != layout.width) {
            return false;
        }
        if (this.height != layout.height) {
            return false;
        }
        if (this.start != layout.start) {
            return false;
        }
        return this.end == layout.end;
    }

    public final int hashCode() {
        // Computes ((width·31 + height)·31 + start)·31 + end. For example, 1, 2, 3, 4 gives 31810.
        // Large values wrap silently.
        return Integer.hashCode(this.end) + ((Integer.hashCode(this.start) + ((Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31)) * 31)) * 31);
    }

    /**
     * For example, "Layout(width=1, height=2, start=3, end=4)".
     */
    public final String toString() {
        return "Layout(width=" + this.width + ", height=" + this.height + ", start=" + this.start + ", end=" + this.end + ")";
    }
}
