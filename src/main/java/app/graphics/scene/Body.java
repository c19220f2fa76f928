/*
 * Mutable state for one moving circle: position, radius, velocity per axis and a separate drawn
 * radius. Equality, hashing and text form cover all six fields.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class Body {
    public float x;
    public float y;
    public float radius;
    public float vx;
    public float vy;
    public float visibleRadius;

    public Body(float x, float y, float radius, float vx, float vy) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.vx = vx;
        this.vy = vy;
        // visibleRadius starts equal to radius, so a new Body draws at its true size until a
        // caller changes one of the two on its own.
        visibleRadius = radius;
    }

    /**
     * Float.compare treats NaN as equal to NaN and tells 0.0f from -0.0f, which == does not. Every
     * field is public and mutable, so a Body used as a key in a hashed set or map must not change
     * while it is stored there.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Body)) {
            return false;
        }
        Body body = (Body) obj;
        if (Float.compare(this.x, body.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, body.y) != 0) {
            return false;
        }
        if (Float.compare(this.radius, body.radius) != 0) {
            return false;
        }
        if (Float.compare(this.vx, body.vx) != 0) {
            return false;
        }
        if (Float.compare(this.vy, body.vy) != 0) {
            return false;
        }
        return Float.compare(this.visibleRadius, body.visibleRadius) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.visibleRadius) + LerpKt.combineHash(this.vy, LerpKt.combineHash(this.vx, LerpKt.combineHash(this.radius, LerpKt.combineHash(this.y, Float.hashCode(this.x) * 31, 31), 31), 31), 31);
    }

    public final String toString() {
        return "Body(x=" + this.x + ", y=" + this.y + ", radius=" + this.radius + ", vx=" + this.vx + ", vy=" + this.vy + ", visibleRadius=" + this.visibleRadius + ")";
    }
}
