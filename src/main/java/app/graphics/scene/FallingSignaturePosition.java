/*
 * Immutable per-frame placement of one signature: position, uniform scale, alpha, rotation in
 * degrees, a separate horizontal scale and an int index. Value equality and hashing cover all
 * seven fields, and the index is checked first.
 */
package app.graphics.scene;

import com.google.android.gms.internal.firebase_auth_api.LerpKt;

public final class FallingSignaturePosition {
    public final float x;
    public final float y;
    public final float scale;
    public final float alpha;
    public final float rotationDegrees;
    /**
     * horizontalScale is a separate factor from scale, and equals compares the two independently.
     */
    public final float horizontalScale;
    public final int signatureIndex;

    /**
     * The index is the last constructor argument, but it comes first in equals, hashCode and
     * toString. Field order in those methods does not follow parameter order, so pass arguments by
     * position with care.
     */
    public FallingSignaturePosition(float x, float y, float scale, float alpha, float rotationDegrees, float horizontalScale, int signatureIndex) {
        this.signatureIndex = signatureIndex;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.alpha = alpha;
        this.rotationDegrees = rotationDegrees;
        this.horizontalScale = horizontalScale;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FallingSignaturePosition)) {
            return false;
        }
        FallingSignaturePosition fallingSignaturePosition = (FallingSignaturePosition) obj;
        // Comparing the int index first means two entries for different signatures are unequal
        // even when their coordinates match exactly.
        if (this.signatureIndex != fallingSignaturePosition.signatureIndex) {
            return false;
        }
        if (Float.compare(this.x, fallingSignaturePosition.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, fallingSignaturePosition.y) != 0) {
            return false;
        }
        if (Float.compare(this.scale, fallingSignaturePosition.scale) != 0) {
            return false;
        }
        if (Float.compare(this.alpha, fallingSignaturePosition.alpha) != 0) {
            return false;
        }
        if (Float.compare(this.rotationDegrees, fallingSignaturePosition.rotationDegrees) != 0) {
            return false;
        }
        return Float.compare(this.horizontalScale, fallingSignaturePosition.horizontalScale) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.horizontalScale) + LerpKt.combineHash(this.rotationDegrees, LerpKt.combineHash(this.alpha, LerpKt.combineHash(this.scale, LerpKt.combineHash(this.y, LerpKt.combineHash(this.x, Integer.hashCode(this.signatureIndex) * 31, 31), 31), 31), 31), 31);
    }

    public final String toString() {
        return "FallingSignaturePosition(signatureIndex=" + this.signatureIndex + ", x=" + this.x + ", y=" + this.y + ", scale=" + this.scale + ", alpha=" + this.alpha + ", rotationDegrees=" + this.rotationDegrees + ", horizontalScale=" + this.horizontalScale + ")";
    }
}
