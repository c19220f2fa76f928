/*
 * Describes one session's settings as a serializable record with six required properties; the
 * optional ones fall back to the defaults declared here, and SessionConfigSerializer reads and
 * writes it by element index.
 */
package app.session2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = SessionConfigSerializer::class)
data class SessionConfig(
    val id: String,
    val deviceUid: String,
    val eventName: String,
    val state: String,
    val configVersion: Long,
    val schemaVersion: Long,
    val fields: List<app.session2.RegistrationField> = emptyList(),
    val background: app.session2.Background = app.session2.Background(),
    val wallStyle: String = "grid",
    val dataUseNotice: String = "",
    val updatedAt: Long = 0L,
    val logoAssetId: String? = null
) {
    companion object {
        /**
         * Indexed like the constructor's properties: only slot 6, the fields list, holds a lazily
         * built serializer, and every other slot is null.
         */
        val childSerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            null,
            null,
            null,
            null,
            null,
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(RegistrationField.serializer()) },
            null,
            null,
            null,
            null,
            null,
        )
    }
}
