/*
 * Wraps an ordered list of guide points. Equality and hashing delegate to the list, so two lines
 * match only if their points match in the same order.
 */
package app.graphics.scene;

import java.util.List;

public final class SphereGuideLine {
    public final List<SphereGuidePoint> points;

    public SphereGuideLine(List<SphereGuidePoint> points) {
        this.points = points;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SphereGuideLine) && this.points.equals(((SphereGuideLine) obj).points);
        }
        return true;
    }

    public final int hashCode() {
        return this.points.hashCode();
    }

    public final String toString() {
        return "SphereGuideLine(points=" + this.points + ")";
    }
}
