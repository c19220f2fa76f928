/*
 * Three pulse scale factors in rising order, 1.06, 1.12 and 1.18, paired by index with the weights
 * 1.0, 0.35 and 0.12. The two lists have equal length and line up entry by entry.
 */
package app.graphics.scene;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class PulseConstants {
    public static final List<Float> pulseScales;
    public static final List<Float> pulseWeights;

    static {
        Float largest = Float.valueOf(1.18f);
        Float middle = Float.valueOf(1.12f);
        pulseScales = CollectionsKt.listOf(Float.valueOf(1.06f), middle, largest);
        pulseWeights = CollectionsKt.listOf(Float.valueOf(1.0f), Float.valueOf(0.35f), Float.valueOf(0.12f));
    }
}
