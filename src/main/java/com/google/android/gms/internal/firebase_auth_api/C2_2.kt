package com.google.android.gms.internal.firebase_auth_api

/** App lerp outline that the shrinker parked in this package (the wall's scenes call it). */
object C2_2 {
    /** (a - b) · t + c; with c = b it moves from b towards a as t goes from 0 to 1. */
    @JvmStatic
    fun h(a: Float, b: Float, t: Float, c: Float): Float = (a - b) * t + c
}
