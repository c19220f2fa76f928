/*
 * Immutable 2D point with value equality over x and y.
 */
package app.graphics.scene;

public final class SphereGuidePoint {
    public final float x;
    public final float y;

    public SphereGuidePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SphereGuidePoint)) {
            return false;
        }
        SphereGuidePoint spherePoint = (SphereGuidePoint) object;
        // Float.compare makes NaN coordinates equal to each other and keeps 0.0f apart from -0.0f.
        return Float.compare(this.x, spherePoint.x) == 0 && Float.compare(this.y, spherePoint.y) == 0;
    }

    public final int hashCode() {
        // The hash of x times 31, plus the hash of y.
        return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
    }

    public final String toString() {
        return "SphereGuidePoint(x=" + this.x + ", y=" + this.y + ")";
    }
}
