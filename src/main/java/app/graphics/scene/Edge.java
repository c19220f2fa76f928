/*
 * Immutable line segment from (x1, y1) to (x2, y2) carrying two packed int colors.
 * SignatureTexture keeps a list of these as its strokes. Equality and hashing cover all six
 * fields.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class Edge {
    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;
    /**
     * The two colors are plain ints compared with ==, while the coordinates go through
     * Float.compare, so NaN and signed-zero rules apply only to the coordinates.
     */
    public final int nearColor;
    public final int farColor;

    public Edge(float x1, float y1, float x2, float y2, int nearColor, int farColor) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.nearColor = nearColor;
        this.farColor = farColor;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Edge)) {
            return false;
        }
        Edge edge = (Edge) obj;
        if (Float.compare(this.x1, edge.x1) != 0) {
            return false;
        }
        if (Float.compare(this.y1, edge.y1) != 0) {
            return false;
        }
        if (Float.compare(this.x2, edge.x2) != 0) {
            return false;
        }
        if (Float.compare(this.y2, edge.y2) != 0) {
            return false;
        }
        if (this.nearColor != edge.nearColor) {
            return false;
        }
        return this.farColor == edge.farColor;
    }

    public final int hashCode() {
        // Folds the four coordinates first, then nearColor, and adds farColor last, multiplying by
        // 31 between steps so that swapping the two colors changes the hash.
        return Integer.hashCode(this.farColor) + ((Integer.hashCode(this.nearColor) + LerpKt.combineHash(this.y2, LerpKt.combineHash(this.x2, LerpKt.combineHash(this.y1, Float.hashCode(this.x1) * 31, 31), 31), 31)) * 31);
    }

    public final String toString() {
        return "Edge(x1=" + this.x1 + ", y1=" + this.y1 + ", x2=" + this.x2 + ", y2=" + this.y2 + ", nearColor=" + this.nearColor + ", farColor=" + this.farColor + ")";
    }
}
