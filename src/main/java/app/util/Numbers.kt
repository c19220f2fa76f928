/*
 * clamp01 keeps a Double within 0 to 1; lerp scales a span by t and adds base.
 */
package app.util

fun Double.clamp01(): Double = coerceIn(0.0, 1.0)

/** (to - from) · t + base; with base = from it moves from [from] towards [to] as t goes from 0 to 1. */
fun lerp(to: Float, from: Float, t: Float, base: Float): Float = (to - from) * t + base
