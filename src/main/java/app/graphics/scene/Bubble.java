/*
 * Immutable circle given by a point and a radius, with value equality over all three floats.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class Bubble {
    public final float x;
    public final float y;
    public final float radius;

    public Bubble(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /**
     * Float.compare makes two NaN coordinates compare equal and keeps 0.0f and -0.0f apart.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Bubble)) {
            return false;
        }
        Bubble bubble = (Bubble) obj;
        if (Float.compare(this.x, bubble.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, bubble.y) != 0) {
            return false;
        }
        return Float.compare(this.radius, bubble.radius) == 0;
    }

    /**
     * Draws on the same three fields that equals compares, so equal bubbles hash alike.
     */
    public final int hashCode() {
        return Float.hashCode(this.radius) + LerpKt.combineHash(this.y, Float.hashCode(this.x) * 31, 31);
    }

    public final String toString() {
        return "Bubble(x=" + this.x + ", y=" + this.y + ", radius=" + this.radius + ")";
    }
}
