/*
 * Names a backup target and its session id, with fixed fallbacks when config is null.
 */
package app.signature2

import app.session2.SessionConfig

data class WallBackupTarget(
    val config: SessionConfig?,
) {
    fun displayName(): String = config?.let { "${it.eventName} (${it.id})" } ?: "Legacy wall"

    fun sessionIdOrDefault(): String = config?.id ?: "default-session"
}
