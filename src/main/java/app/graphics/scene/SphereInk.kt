/*
 * Bundles a projected sphere signature with a bitmap and its bounds.
 */
package app.graphics.scene

import android.graphics.Bitmap

data class SphereInk(
    val projection: ProjectedSphereSignature,
    val bitmap: Bitmap,
    val bounds: SphereInkBounds,
)
