@file:JvmName("LerpKt")

package com.google.android.gms.internal.firebase_auth_api

// App helpers that the shrinker outlined into this package; the scene classes call them here.

/** One step of a data-class hash: adds [value]'s hash to [hash], then multiplies. */
fun combineHash(value: Float, hash: Int, multiplier: Int): Int = (hash + value.hashCode()) * multiplier

object C2_2 {
    /** (a - b) · t + c; with c = b it moves from b towards a as t goes from 0 to 1. */
    @JvmStatic
    fun h(a: Float, b: Float, t: Float, c: Float): Float = (a - b) * t + c
}
