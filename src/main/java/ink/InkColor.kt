/*
 * A serializable RGB ink colour, with white (255 on every channel) as the default.
 */
package ink

import kotlinx.serialization.Serializable

/** An ink colour as 0..255 channels. */
@Serializable
data class InkColor(
    val red: Int,
    val green: Int,
    val blue: Int,
) {
    companion object {
        val DEFAULT = InkColor(255, 255, 255)
    }
}
