/*
 * Immutable wall placement of position, scale and alpha, with value equality and hashing over all
 * four floats.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class WallPosition {
    public final float x;
    public final float y;
    public final float scale;
    public final float alpha;

    public WallPosition(float x, float y, float scale, float alpha) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.alpha = alpha;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WallPosition)) {
            return false;
        }
        // Each field goes through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f.
        // The checks run in declaration order and stop at the first mismatch.
        WallPosition position = (WallPosition) obj;
        if (Float.compare(this.x, position.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, position.y) != 0) {
            return false;
        }
        if (Float.compare(this.scale, position.scale) != 0) {
            return false;
        }
        return Float.compare(this.alpha, position.alpha) == 0;
    }

    public final int hashCode() {
        // Builds the hash from x through scale in order and adds alpha last, using the same fields
        // equals compares, so equal positions hash alike.
        return Float.hashCode(this.alpha) + LerpKt.combineHash(this.scale, LerpKt.combineHash(this.y, Float.hashCode(this.x) * 31, 31), 31);
    }

    public final String toString() {
        return "WallPosition(x=" + this.x + ", y=" + this.y + ", scale=" + this.scale + ", alpha=" + this.alpha + ")";
    }
}
