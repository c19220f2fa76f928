/*
 * Serializable snapshot of auth uid, active session, per-session configurations, and applied
 * versions and configurations. Every field has a default, so absent fields decode as empty.
 * drawDisplays is transient, so it is never encoded and decodes to an empty map.
 */
package app.session2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("com.quatetix.wall.managed.ManagedCache")
data class ManagedCache(
    val authUid: String? = null,
    val activeSessionId: String? = null,
    val configurations: Map<String, SessionConfig> = emptyMap(),
    val sessionIds: Set<String> = emptySet(),
    val legacySelected: Boolean = false,
    val discoveredSessionIds: Set<String> = emptySet(),
    val appliedVersions: Map<String, Long> = emptyMap(),
    val appliedConfigurations: Map<String, SessionConfig> = emptyMap(),
    @Transient
    val drawDisplays: Map<String, DrawDisplay> = emptyMap(),
)
