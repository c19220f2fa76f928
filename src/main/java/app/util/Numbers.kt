package app.util

fun Double.clamp01(): Double = coerceIn(0.0, 1.0)
