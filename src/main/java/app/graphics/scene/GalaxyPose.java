/*
 * Immutable five-float pose for one galaxy keyframe: centre progress, width, angle, field alpha
 * and ink alpha. GalaxyKeyframes stores these poses and reads one field at a time through a
 * selector during interpolation. Equality and hashing cover all five fields.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class GalaxyPose {
    public final float centerProgress;
    public final float width;
    public final float angle;
    public final float fieldAlpha;
    public final float inkAlpha;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GalaxyPose)) {
            return false;
        }
        GalaxyPose galaxyPose = (GalaxyPose) obj;
        // Each field goes through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f.
        return Float.compare(this.centerProgress, galaxyPose.centerProgress) == 0 && Float.compare(this.width, galaxyPose.width) == 0 && Float.compare(this.angle, galaxyPose.angle) == 0 && Float.compare(this.fieldAlpha, galaxyPose.fieldAlpha) == 0 && Float.compare(this.inkAlpha, galaxyPose.inkAlpha) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.inkAlpha) + LerpKt.combineHash(this.fieldAlpha, LerpKt.combineHash(this.angle, LerpKt.combineHash(this.width, Float.hashCode(this.centerProgress) * 31, 31), 31), 31);
    }

    public final String toString() {
        return "GalaxyPose(centerProgress=" + this.centerProgress + ", width=" + this.width + ", angle=" + this.angle + ", fieldAlpha=" + this.fieldAlpha + ", inkAlpha=" + this.inkAlpha + ")";
    }

    /**
     * Delegates with inkAlpha 1.0f, so a pose can lower ink alpha only if it is built with the
     * five-argument form.
     */
    public GalaxyPose(float centerProgress, float width, float angle, float fieldAlpha) {
        this(centerProgress, width, angle, fieldAlpha, 1.0f);
    }

    public GalaxyPose(float centerProgress, float width, float angle, float fieldAlpha, float inkAlpha) {
        this.centerProgress = centerProgress;
        this.width = width;
        this.angle = angle;
        this.fieldAlpha = fieldAlpha;
        this.inkAlpha = inkAlpha;
    }
}
