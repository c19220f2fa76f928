/*
 * Holds what a draw display shows for one session, and is serialized through a custom serializer
 * rather than a generated one.
 */
package app.session2

import kotlinx.serialization.Serializable

@Serializable(with = DrawDisplaySerializer::class)
data class DrawDisplay(
    val sessionId: String,
    val revision: Long,
    val mode: String,
    val receipt: DrawReceipt? = null,
    val roster: List<DisplayPerson> = emptyList(),
    val eligibleCount: Int = 0,
    val animationStyle: String = "cards",
)
