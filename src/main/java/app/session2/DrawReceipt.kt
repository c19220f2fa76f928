/*
 * Records one draw round: its millisecond timing marks, its winners, and how the reveal animation
 * runs, which defaults to one second per reveal.
 */
package app.session2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized type name apart from this class's package.
 */
@Serializable
@SerialName("com.quatetix.wall.managed.DrawReceipt")
data class DrawReceipt(
    val requestId: String,
    val roundId: String,
    val roundNumber: Int,
    val cutoffMs: Long,
    val startedAtMs: Long,
    val revealAtMs: Long,
    val finishAtMs: Long,
    val winners: List<DisplayPerson>,
    val animationStyle: String = "cards",
    val revealIntervalMs: Long = 1_000L,
)
