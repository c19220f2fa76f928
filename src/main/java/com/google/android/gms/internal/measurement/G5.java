package com.google.android.gms.internal.measurement;

/** App class parked in this package by the shrinker: WallLayoutView's diagnostics switch. */
public final class G5 {
    public boolean a;
}
