/*
 * Immutable sphere placement: two angles, theta and phi, plus an int slot, with value equality
 * over all three.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class SpherePosition {
    public final float theta;
    public final float phi;
    public final int slot;

    public SpherePosition(float theta, float phi, int slot) {
        this.theta = theta;
        this.phi = phi;
        this.slot = slot;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SpherePosition)) {
            return false;
        }
        SpherePosition spherePosition = (SpherePosition) object;
        // The angles use Float.compare while slot uses ==, so equal angles in different slots are
        // different positions.
        return Float.compare(this.theta, spherePosition.theta) == 0 && Float.compare(this.phi, spherePosition.phi) == 0 && this.slot == spherePosition.slot;
    }

    public final int hashCode() {
        return Integer.hashCode(this.slot) + LerpKt.combineHash(this.phi, Float.hashCode(this.theta) * 31, 31);
    }

    public final String toString() {
        return "SpherePosition(theta=" + this.theta + ", phi=" + this.phi + ", slot=" + this.slot + ")";
    }
}
