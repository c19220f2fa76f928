/*
 * Pairs a Draft with an id and a creation timestamp.
 */
package app.graphics.scene

import app.signature.Draft

data class SignatureManagementItem(
    val id: String,
    val createdAt: Long,
    val draft: Draft,
)
