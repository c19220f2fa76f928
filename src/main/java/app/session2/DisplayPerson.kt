/*
 * Name and masked phone pair; the one-argument constructor uses the name Guest.
 */
package app.session2

import kotlinx.serialization.Serializable

@Serializable(with = DisplayPersonSerializer::class)
        data class DisplayPerson(val name: String, val maskedPhone: String) {
			constructor(maskedPhone: String) : this("Guest", maskedPhone)
		}
