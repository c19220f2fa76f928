/*
 * Holds ten timed GalaxyPose keyframes running from 0 to 7400 ms. interpolate blends one pose
 * field between two neighbouring keyframes, chosen through a selector function. It adds a curve
 * term built from the slopes into and out of the segment, which it reads from the keyframes before
 * and after.
 */
package app.graphics.scene;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.List;

public abstract class GalaxyKeyframes {
    public static final List<Keyframe> keyframes;

    static {
        Float zero = Float.valueOf(0.0f);
        // Times must rise strictly, because interpolate divides by the gap between adjacent
        // entries. Only the last pose uses the five-argument constructor, with fieldAlpha 1 and
        // inkAlpha 0; every earlier pose keeps inkAlpha 1.
        keyframes = CollectionsKt.listOf(new Keyframe(0L, new GalaxyPose(zero, 0.15f, 360.0f, 1.0f)), new Keyframe(1200L, new GalaxyPose(0.87f, 0.026f, 345.0f, 0.16f)), new Keyframe(2200L, new GalaxyPose(1.0f, 0.012f, 285.0f, 0.05f)), new Keyframe(2650L, new GalaxyPose(1.0f, 0.12f, 198.0f, 0.02f)), new Keyframe(3000L, new GalaxyPose(1.0f, 0.39f, 90.0f, zero)), new Keyframe(3500L, new GalaxyPose(1.0f, 0.71f, zero, zero)), new Keyframe(4050L, new GalaxyPose(1.0f, 0.68f, -5.0f, zero)), new Keyframe(5500L, new GalaxyPose(1.0f, 0.24f, zero, 0.02f)), new Keyframe(6800L, new GalaxyPose(1.0f, 0.23f, zero, 0.06f)), new Keyframe(7400L, new GalaxyPose(1.0f, 0.095f, zero, 1.0f, zero)));
    }

    /**
     * Expects startIndex and endIndex to be the positions of start and endKeyFrame in keyframes,
     * and deltaMillis to be their nonzero time gap. The base result is linear: a width going from
     * 0.15 to 0.026 at normalizedPos 0.5 gives 0.088 before the correction term is added.
     */
    public static final float interpolate(Keyframe start, Keyframe endKeyFrame, float deltaMillis, int startIndex, int endIndex, float normalizedPos, float tension, float bias, Function1<GalaxyPose, Float> valueSelector) {
        float startValue = ((Number) valueSelector.invoke(start.pose)).floatValue();
        float endValue = ((Number) valueSelector.invoke(endKeyFrame.pose)).floatValue();
        float span = endValue - startValue;
        // Slope of this segment per millisecond, used as the shared term in both end tangents.
        float value = span / deltaMillis;
        List<Keyframe> frameList = keyframes;
        Keyframe previousFrame = CollectionsKt.getOrNull(frameList, startIndex - 1);
        float v0;
        if (previousFrame != null) {
            float prevValue = ((Number) valueSelector.invoke(previousFrame.pose)).floatValue();
            float v = (startValue - prevValue) / (start.time - previousFrame.time);
            // The tangent is the harmonic mean 2ab/(a+b) of the two slopes. For slopes 0.001 and
            // 0.003 that gives 0.0015. It is zero when the slopes differ in sign or either one is
            // zero, which flattens the curve at a turning point.
            if (v * value <= 0.0f) {
                v0 = 0.0f;
            } else {
                v0 = v * 2.0f * value / (v + value);
            }
        } else {
            // The first keyframe has no predecessor, so its outgoing tangent is zero. The last
            // keyframe likewise gets a zero tangent below.
            v0 = 0.0f;
        }
        Keyframe nextFrame = CollectionsKt.getOrNull(frameList, endIndex + 1);
        float v1;
        if (nextFrame != null) {
            float nextValue = ((Number) valueSelector.invoke(nextFrame.pose)).floatValue();
            float v2 = (nextValue - endValue) / (nextFrame.time - endKeyFrame.time);
            if (value * v2 <= 0.0f) {
                v1 = 0.0f;
            } else {
                v1 = 2.0f * value * v2 / (value + v2);
            }
        } else {
            v1 = 0.0f;
        }
        // The correction is scaled by tension and bias together, so if either is 0 the result is
        // plain linear interpolation.
        return (v0 * bias - tension * v1) * (deltaMillis * tension * bias) + (span * normalizedPos + startValue);
    }
}
