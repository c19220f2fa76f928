/*
 * Display background settings, read and written by BackgroundSerializer, whose defaults match
 * these constructor defaults.
 */
package app.session2

import kotlinx.serialization.Serializable

@Serializable(with = BackgroundSerializer::class)
    data class Background(val kind: String = "plain", val color: String = "#000000", val assetId: String? = null, val fit: String = "fit", val brightness: Double = 1.0)
