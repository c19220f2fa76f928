/*
 * Holds an integer hash together with a Bitmap as one data-class value.
 */
package app.signature

import android.graphics.Bitmap

data class CacheEntry(
    val vectorHash: Int,
    val bitmap: Bitmap,
)
