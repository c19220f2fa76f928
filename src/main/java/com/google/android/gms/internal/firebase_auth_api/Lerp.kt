@file:JvmName("LerpKt")

package com.google.android.gms.internal.firebase_auth_api

/**
 * The shared step of the scene classes' hashCode: folds [value] into [hash], then
 * multiplies by [multiplier].
 */
fun combineHash(value: Float, hash: Int, multiplier: Int): Int = (hash + value.hashCode()) * multiplier
