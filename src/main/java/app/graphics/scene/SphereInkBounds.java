/*
 * Immutable float box given by a point and two half extents, with value equality and hashing over
 * all four fields.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class SphereInkBounds {
    public final float x;
    public final float y;
    /**
     * The extents are stored as halves, so a region 40 wide holds halfWidth 20 and a region 30
     * tall holds halfHeight 15.
     */
    public final float halfWidth;
    public final float halfHeight;

    public SphereInkBounds(float x, float y, float halfWidth, float halfHeight) {
        this.x = x;
        this.y = y;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SphereInkBounds)) {
            return false;
        }
        SphereInkBounds sphereInkBounds = (SphereInkBounds) object;
        // Float.compare on each field means NaN equals NaN and signed zeros differ.
        return Float.compare(this.x, sphereInkBounds.x) == 0 && Float.compare(this.y, sphereInkBounds.y) == 0 && Float.compare(this.halfWidth, sphereInkBounds.halfWidth) == 0 && Float.compare(this.halfHeight, sphereInkBounds.halfHeight) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.halfHeight) + LerpKt.combineHash(this.halfWidth, LerpKt.combineHash(this.y, Float.hashCode(this.x) * 31, 31), 31);
    }

    public final String toString() {
        return "SphereInkBounds(x=" + this.x + ", y=" + this.y + ", halfWidth=" + this.halfWidth + ", halfHeight=" + this.halfHeight + ")";
    }
}
