package app.wall.handlers;

public final class WallControlBounds {

    public final int leftPx;

    public final int topPx;

    public final int widthPx;

    public final int heightPx;

    public WallControlBounds(int leftPx, int topPx, int widthPx, int heightPx) {
        this.leftPx = leftPx;
        this.topPx = topPx;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WallControlBounds)) return false;

        WallControlBounds otherBounds = (WallControlBounds) other;
        if (this.leftPx != otherBounds.leftPx) return false;
        if (this.topPx != otherBounds.topPx) return false;
        if (this.widthPx != otherBounds.widthPx) return false;
        return this.heightPx == otherBounds.heightPx;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.leftPx) * 31;
        result = (result + Integer.hashCode(this.topPx)) * 31;
        result = (result + Integer.hashCode(this.widthPx)) * 31;
        result = (result + Integer.hashCode(this.heightPx));
        return result;
    }

    @Override
    public final String toString() {
        return "WallControlBounds(leftPx=" + this.leftPx + ", topPx=" + this.topPx + ", widthPx=" + this.widthPx + ", heightPx=" + this.heightPx + ")";
    }
}
