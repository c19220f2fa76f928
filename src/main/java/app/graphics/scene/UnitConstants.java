package app.graphics.scene;

import collections.CollectionExceptionsKt;

import java.util.List;

public abstract class UnitConstants {
    public static final List unitScales;

    static {
        Float one = Float.valueOf(1.0f);
        // Three entries like pulseScales, all 1.0, so scaling by them changes nothing.
        unitScales = CollectionExceptionsKt.listOf(one, one, one);
    }
}
