/*
 * Compares wall items, choosing by kind which field to compare; the casts require that a list
 * holds only the type its kind expects, else ClassCastException.
 */
package app.sorting

import app.graphics.scene.FallingSignaturePosition
import app.graphics.scene.WallPosition
import app.graphics.scene.WallSignatureInput

/**
 * Paint and load orders of the wall: kind 11 falling cards and kind 12 (card, position) pairs by
 * scale, smallest (farthest) first; kind 14 inputs by creation time.
 */
class SortKey(val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        11 -> (a as FallingSignaturePosition).scale.compareTo((b as FallingSignaturePosition).scale)
        // Any kind other than 11 or 12, not only 14, falls through to the createdAt comparison.
        12 -> ((a as Pair<*, *>).second as WallPosition).scale.compareTo(((b as Pair<*, *>).second as WallPosition).scale)
        else -> (a as WallSignatureInput).createdAt.compareTo((b as WallSignatureInput).createdAt)
    }
}
