/*
 * Serializable registration form field; all six properties have no default and must be present
 * when decoding.
 */
package app.session2

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationField(
    val id: String,
    val label: String,
    val hint: String,
    val type: String,
    val visibility: String,
    val order: Int,
) {
}
