/*
 * Serialized form of a sphere position, encoded and decoded by PersistedSpherePositionSerializer.
 */
package app.graphics.scene

import kotlinx.serialization.Serializable

@Serializable(with = PersistedSpherePositionSerializer::class)
data class PersistedSpherePosition(
    val layout: String?,
    val theta: Float,
    val phi: Float,
    val slot: Int,
) {
    /**
     * Fills layout with "sphere", the only layout SphereCodec.decode accepts.
     */
    constructor(theta: Float, phi: Float, slot: Int) : this("sphere", theta, phi, slot)
}
