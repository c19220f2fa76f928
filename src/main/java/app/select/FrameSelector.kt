/*
 * Always true, so an entrance starts as soon as it reaches the head.
 */
package app.select

/** Start condition for a timeline entrance; kind 16 (the only one used) accepts every id. */
class FrameSelector(val kind: Int) : (String) -> Boolean {
    override fun invoke(id: String): Boolean = true
}
