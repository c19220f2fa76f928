/*
 * Holds an optional background together with an optional warning message.
 */
package app.signature2

import app.session2.Background

data class BackgroundPreview(
    val background: Background?,
    val warning: String?,
)
