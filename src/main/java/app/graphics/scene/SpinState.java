/*
 * Mutable spin state holding an angle, a speed and a settled flag, with a helper that wraps any
 * angle into [0, 2π).
 */
package app.graphics.scene;

public final class SpinState {
    public float angle;
    public float speed;
    public boolean settled;

    public static float normalizeAngle(float value) {
        float normalized = value % ((float) (Math.PI * 2));
        // Java's % keeps the sign of the dividend, so a negative remainder gets 2π added. For
        // example, -π/2 becomes 3π/2, while 0 and positive remainders pass through unchanged.
        if (normalized == 0f || Math.signum(normalized) == Math.signum((float) (Math.PI * 2))) {
            return normalized;
        }
        return normalized + ((float) (Math.PI * 2));
    }
}
