/*
 * Converts EventBackup to and from kotlinx.serialization structures by hand, using four ordered
 * elements: format, version, session and signatures. Encoding writes every element in index order.
 * Decoding accepts elements in whatever order the decoder reports them and records each seen index
 * in a bit mask. It rejects an unknown index or any missing element. The signatures element reuses
 * the list serializer held in EventBackup.childSerializers, so the descriptor, decode and encode
 * all share one instance.
 */
package app.signature2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import app.proto.field.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

@OptIn(InternalSerializationApi::class)
object EventBackupSerializer : GeneratedSerializer<EventBackup> {
    /**
     * Element indices 0 to 3 must match the when branches and the mask bits in deserialize, so
     * reordering one means changing all three.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.quatetix.wall.data.SignatureBackupCodec.EventBackup") {
        element("format", String.serializer().descriptor)
        element("version", Int.serializer().descriptor)
        element("session", SessionMetadata.serializer().descriptor)
        element("signatures", EventBackup.childSerializers[3]!!.value.descriptor)
    }

    override fun deserialize(decoder: Decoder): EventBackup {
        val structure = decoder.beginStructure(descriptor)
        val serializers = EventBackup.childSerializers
        // Bit mask of seen elements: 0x01 format, 0x02 version, 0x04 session, 0x08 signatures. For
        // example, a payload lacking version ends as 0x0d and fails the 0x0f check.
        var present = 0
        var format: String? = null
        var version = 0
        var session: SessionMetadata? = null
        var signatures: List<SignatureRecord>? = null
        var decode = true
        while (decode) {
            when (val index = structure.decodeElementIndex(descriptor)) {
                -1 -> decode = false
                0 -> {
                    format = structure.decodeStringElement(descriptor, 0)
                    present = present or 0x01
                }
                1 -> {
                    version = structure.decodeIntElement(descriptor, 1)
                    present = present or 0x02
                }
                2 -> {
                    // Passing previousValue hands the deserializer any value from an earlier
                    // occurrence of the same element.
                    session = structure.decodeSerializableElement(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = SessionMetadata.serializer(),
                        previousValue = session,
                    )
                    present = present or 0x04
                }
                3 -> {
                    signatures = structure.decodeSerializableElement(
                        descriptor = descriptor,
                        index = 3,
                        deserializer = serializers[3]!!.value as KSerializer<List<SignatureRecord>>,
                        previousValue = signatures,
                    )
                    present = present or 0x08
                }
                else -> throw UnknownFieldException(index)
            }
        }
        structure.endStructure(descriptor)
        // All four fields are required
        if ((present and 0x0f) != 0x0f) {
            // Throws for the bits of 0x0f that are absent from present, so the non-null assertions
            // below hold once this check passes.
            throwMissingFieldException(present, 0x0f, descriptor)
        }
        return EventBackup(
            format = format!!,
            version = version,
            session = session!!,
            signatures = signatures!!,
        )
    }

    /**
     * Returns the element serializers in descriptor order for the generated-serializer machinery.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = EventBackup.childSerializers
        return arrayOf(
            String.serializer(),
            Int.serializer(),
            SessionMetadata.serializer(),
            serializers[3]!!.value,
        )
    }

    /**
     * Writes all four elements unconditionally, so every encoded backup passes the required-field
     * check in deserialize.
     */
    override fun serialize(encoder: Encoder, value: EventBackup) {
        val structure = encoder.beginStructure(descriptor)
        structure.encodeStringElement(descriptor, 0, value.format)
        structure.encodeIntElement(descriptor, 1, value.version)
        structure.encodeSerializableElement(descriptor, 2, SessionMetadata.serializer(), value.session)
        structure.encodeSerializableElement(
            descriptor,
            3,
            EventBackup.childSerializers[3]!!.value as KSerializer<List<SignatureRecord>>,
            value.signatures,
        )
        structure.endStructure(descriptor)
    }
}
