/*
 * Models a versioned event backup of session metadata plus signature records. It is encoded and
 * decoded by EventBackupSerializer, which reads the shared child serializer table below.
 */
package app.signature2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlin.LazyThreadSafetyMode

@Serializable(with = EventBackupSerializer::class)
data class EventBackup(
    val format: String,
    val version: Int,
    val session: SessionMetadata,
    val signatures: List<SignatureRecord>,
) {
    /**
     * Fills in the fixed format tag and version 2, so callers only supply the session and the
     * signatures.
     */
    constructor(
        session: SessionMetadata,
        signatures: List<SignatureRecord>,
    ) : this(
        format = "aurora-signature-wall",
        version = 2,
        session = session,
        signatures = signatures,
    )

    companion object {
        // Slots are indexed by field position. EventBackupSerializer reads only slot 3, the lazily
        // built signatures list serializer.
        @JvmField
        val childSerializers = arrayOf<Lazy<KSerializer<*>>?>(
            null,
            null,
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                ListSerializer(SignatureRecord.serializer())
            },
        )
    }
}
