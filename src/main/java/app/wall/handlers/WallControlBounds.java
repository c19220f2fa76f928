/*
 * Immutable value holding a rectangle's left and top pixel offsets plus width and height, with
 * equality, hashing and text form all based on the four fields.
 */
package app.wall.handlers;

public final class WallControlBounds {

    public final int leftPx;

    public final int topPx;

    public final int width;

    public final int height;

    public WallControlBounds(int leftPx, int topPx, int width, int height) {
        this.leftPx = leftPx;
        this.topPx = topPx;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // instanceof also rejects null.
        if (!(other instanceof WallControlBounds)) return false;

        WallControlBounds otherBounds = (WallControlBounds) other;
        if (this.leftPx != otherBounds.leftPx) return false;
        if (this.topPx != otherBounds.topPx) return false;
        if (this.width != otherBounds.width) return false;
        return this.height == otherBounds.height;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as ((left*31 + top)*31 + width)*31 + height; for 1, 2, 3, 4 that is
        // ((31 + 2)*31 + 3)*31 + 4 = 31810.
        int result = Integer.hashCode(this.leftPx) * 31;
        result = (result + Integer.hashCode(this.topPx)) * 31;
        result = (result + Integer.hashCode(this.width)) * 31;
        result = (result + Integer.hashCode(this.height));
        return result;
    }

    @Override
    public final String toString() {
        return "WallControlBounds(leftPx=" + this.leftPx + ", topPx=" + this.topPx + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
