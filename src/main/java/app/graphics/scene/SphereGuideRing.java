/*
 * Immutable circle given by a centre and a radius, with value equality over all three floats.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class SphereGuideRing {
    public final float centerX;
    public final float centerY;
    public final float radius;

    public SphereGuideRing(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SphereGuideRing)) {
            return false;
        }
        SphereGuideRing sphereRing = (SphereGuideRing) other;
        // Uses Float.compare for each float, so two rings with NaN radii compare equal, and a ring
        // at centreX 0.0f differs from one at -0.0f.
        return Float.compare(this.centerX, sphereRing.centerX) == 0 && Float.compare(this.centerY, sphereRing.centerY) == 0 && Float.compare(this.radius, sphereRing.radius) == 0;
    }

    public final int hashCode() {
        // Uses the same three fields as equals, with centreX seeding the chain.
        return Float.hashCode(this.radius) + LerpKt.combineHash(this.centerY, Float.hashCode(this.centerX) * 31, 31);
    }

    public final String toString() {
        return "SphereGuideRing(centerX=" + this.centerX + ", centerY=" + this.centerY + ", radius=" + this.radius + ")";
    }
}
