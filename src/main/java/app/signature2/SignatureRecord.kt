/*
 * Serializable form of one signature inside a backup, holding vector data and placement but no
 * image data.
 */
package app.signature2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.quatetix.wall.data.SignatureBackupCodec.Record")
data class SignatureRecord(
    val id: String,
    val sessionId: String,
    val vectorDataJson: String,
    val createdAt: Long,
    val themeId: String,
    val animationId: String,
    val wallPositionJson: String?
)
