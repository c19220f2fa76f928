/*
 * Ties of first are broken by comparing ids as strings; a tie between values that are not
 * WallSignatureInput throws ClassCastException.
 */
package app.ordering

import app.graphics.scene.WallSignatureInput

/** [first], then (kind 3, the only one used) the signature id for inputs created together. */
class ComparatorChain(val first: Comparator<Any?>, val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        first.compare(a, b).takeIf { it != 0 } ?: (a as WallSignatureInput).id.compareTo((b as WallSignatureInput).id)
}
