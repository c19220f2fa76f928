/*
 * Immutable start point as an (x, y) float pair, with value equality over both coordinates.
 */
package app.graphics.scene;

public final class JoinAnimationStart {
    public final float startX;
    public final float startY;

    public JoinAnimationStart(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof JoinAnimationStart)) {
            return false;
        }
        JoinAnimationStart joinAnimationStart = (JoinAnimationStart) object;
        return Float.compare(this.startX, joinAnimationStart.startX) == 0 && Float.compare(this.startY, joinAnimationStart.startY) == 0;
    }

    public final int hashCode() {
        // Standard 31-multiplier combination: the hash of startX times 31, plus the hash of
        // startY. Swapping the coordinates therefore usually changes the result.
        return Float.hashCode(this.startY) + (Float.hashCode(this.startX) * 31);
    }

    public final String toString() {
        return "JoinAnimationStart(startX=" + this.startX + ", startY=" + this.startY + ")";
    }
}
