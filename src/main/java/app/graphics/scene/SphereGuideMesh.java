/*
 * Guide geometry for a sphere: a centre, a radius and a list of guide lines. Equality checks the
 * three floats with Float.compare and then compares the lines element by element. The hash
 * combines the same fields.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

import java.util.ArrayList;

public final class SphereGuideMesh {
    public final float centerX;
    public final float centerY;
    public final float radius;
    /**
     * The ArrayList is stored by reference without a copy, so later changes to it also change this
     * mesh's equals and hashCode results.
     */
    public final ArrayList<SphereGuideLine> lines;

    public SphereGuideMesh(float centerX, float centerY, float radius, ArrayList<SphereGuideLine> lines) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.lines = lines;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SphereGuideMesh)) {
            return false;
        }
        SphereGuideMesh mesh = (SphereGuideMesh) obj;
        if (Float.compare(this.centerX, mesh.centerX) != 0) return false;
        if (Float.compare(this.centerY, mesh.centerY) != 0) return false;
        if (Float.compare(this.radius, mesh.radius) != 0) return false;
        // Compared last, after the cheaper float checks, since list equality walks every line and
        // every point.
        return this.lines.equals(mesh.lines);
    }

    public final int hashCode() {
        return this.lines.hashCode() + LerpKt.combineHash(this.radius, LerpKt.combineHash(this.centerY, Float.hashCode(this.centerX) * 31, 31), 31);
    }

    public final String toString() {
        return "SphereGuideMesh(centerX=" + this.centerX + ", centerY=" + this.centerY + ", radius=" + this.radius + ", lines=" + this.lines + ")";
    }
}
