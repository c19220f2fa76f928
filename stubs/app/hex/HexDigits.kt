// Stands in for okio's private hex digit decoder.
package app.hex

object HexDigits {
    /**
     * Character.digit also accepts non-ASCII digits and full-width letters, which okio's decoder
     * rejects.
     */
    fun decodeDigit(c: Char): Int = Character.digit(c, 16).also { require(it >= 0) { "Unexpected hex digit: $c" } }
}
