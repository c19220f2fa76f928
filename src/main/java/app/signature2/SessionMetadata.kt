/*
 * Serializable event metadata that a version 2 backup carries next to its signatures, with an
 * optional original session identifier.
 */
package app.signature2

import app.session2.Background
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.quatetix.wall.data.SignatureBackupCodec.SessionMetadata")
data class SessionMetadata(
    val id: String,
    val eventName: String,
    val wallStyle: String,
    val background: Background,
    val originalSessionId: String? = null
)
