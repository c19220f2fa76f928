// Stands in for Firestore's whitespace matcher used by the pipeline trim function.
package expr.util

class Trimmer {
    fun isTrimmable(c: Char) = Character.isWhitespace(c)
    companion object { val WHITESPACE = Trimmer() }
}
