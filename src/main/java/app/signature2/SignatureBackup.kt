/*
 * Models a backup of a format tag, a version and signature records, with no session metadata,
 * encoded through SignatureBackupSerializer.
 */
package app.signature2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlin.LazyThreadSafetyMode

@Serializable(with = SignatureBackupSerializer::class)
data class SignatureBackup(
    val format: String,
    val version: Int,
    val signatures: List<SignatureRecord>,
) {
    /**
     * Stamps the format tag and version 1, and accepts only an ArrayList of records.
     */
    constructor(signatures: ArrayList<SignatureRecord>) : this(
        format = "aurora-signature-wall",
        version = 1,
        signatures = signatures,
    )

    /**
     * Prints the class under the name Backup rather than SignatureBackup.
     */
    override fun toString(): String = "Backup(format=$format, version=$version, signatures=$signatures)"

    companion object {
        @JvmField
        val childSerializers = arrayOf<Lazy<KSerializer<*>>?>(
            null,
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                ListSerializer(SignatureRecord.serializer())
            },
        )
    }
}
