/*
 * Associates an id with a position on the sphere.
 */
package app.graphics.scene

data class SphereEntry(
    val id: String,
    val position: SpherePosition,
)
