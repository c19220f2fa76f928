/*
 * Turns an int seed into a repeatable float in [0, 1) through rounds of multiplying and
 * xor-shifting; the scenes use it as fixed jitter.
 */
package app.config

/** Deterministic noise for the falling scenes. The instances hold no state. */
class HashNoise(val kind: Int) {
    companion object {
        /** A well-mixed hash of [seed] mapped to [0, 1); the same seed always gives the same value. */
        @JvmStatic
        fun noise(seed: Int): Float {
            var h = seed * -1640531527
            h = h xor (h ushr 16)
            h *= 0x7feb352d
            h = h xor (h ushr 15)
            h *= -2073319797
            h = h xor (h ushr 16)
            // The top 24 bits, at most 16,777,215, divided by 2^24 always stay below 1.
            return (h ushr 8) / 16_777_216f
        }
    }
}
