/*
 * Converts SpherePosition to and from JSON, returning null for anything that is not a valid sphere
 * placement.
 */
package app.graphics.scene

import kotlinx.serialization.json.Json

object SphereCodec {
    private val json = Json { ignoreUnknownKeys = true }

    fun decode(raw: String?): SpherePosition? {
        // Null, empty or blank input returns null without parsing.
        if (raw.isNullOrBlank()) return null
        // Parse errors, such as a missing theta, become null through getOrNull.
        return runCatching {
            val persisted = json.decodeFromString(PersistedSpherePosition.serializer(), raw)
            if (persisted.layout != "sphere" || persisted.slot < 0) return@runCatching null
            // theta must lie in [0, 2π) and phi in (0, π), so phi = 0 or NaN is rejected.
            if (
                !persisted.theta.isFinite() ||
                persisted.theta < 0f ||
                persisted.theta >= kotlin.math.PI.toFloat() * 2f ||
                !persisted.phi.isFinite() ||
                persisted.phi <= 0f ||
                persisted.phi >= kotlin.math.PI.toFloat()
            ) {
                null
            } else {
                SpherePosition(persisted.theta, persisted.phi, persisted.slot)
            }
        }.getOrNull()
    }

    /**
     * Always writes layout "sphere", which decode requires.
     */
    fun encode(position: SpherePosition): String =
        json.encodeToString(PersistedSpherePosition.serializer(), PersistedSpherePosition(position.theta, position.phi, position.slot))
}
