/*
 * Three control weights, all 1.0f, shared as one boxed Float instance.
 */
package app.graphics.scene;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class UnitConstants {
    public static final List<Float> controlWeights;

    static {
        Float one = Float.valueOf(1.0f);
        controlWeights = CollectionsKt.listOf(one, one, one);
    }
}
