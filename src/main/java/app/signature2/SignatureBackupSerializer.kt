/*
 * Encodes and decodes SignatureBackup with three ordered elements: format, version and signatures.
 * Decoding tracks each seen index in a bit mask and fails on an unknown index or any missing
 * element. Encoding always writes all three elements in index order. The signatures list
 * serializer comes from slot 2 of SignatureBackup.childSerializers.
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
object SignatureBackupSerializer : GeneratedSerializer<SignatureBackup> {
    /**
     * Index positions 0 to 2 tie this descriptor to the when branches and mask bits in
     * deserialize.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.quatetix.wall.data.SignatureBackupCodec.Backup") {
        element("format", String.serializer().descriptor)
        element("version", Int.serializer().descriptor)
        element("signatures", SignatureBackup.childSerializers[2]!!.value.descriptor)
    }

    override fun deserialize(decoder: Decoder): SignatureBackup {
        val structure = decoder.beginStructure(descriptor)
        val serializers = SignatureBackup.childSerializers
        // Bits are 0x01 format, 0x02 version, 0x04 signatures. A payload with only format and
        // signatures leaves 0x05, which fails the 0x07 check.
        var present = 0
        var format: String? = null
        var version = 0
        var signatures: List<SignatureRecord>? = null
        var decode = true
        while (decode) {
            // Elements may arrive in any order, and the loop ends only when the decoder returns
            // -1.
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
                    signatures = structure.decodeSerializableElement(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = serializers[2]!!.value as KSerializer<List<SignatureRecord>>,
                        previousValue = signatures,
                    )
                    present = present or 0x04
                }
                else -> throw UnknownFieldException(index)
            }
        }
        structure.endStructure(descriptor)
        // All three fields are required
        if ((present and 0x07) != 0x07) {
            // Throws for the missing bits, which guarantees that the non-null assertions in the
            // return hold.
            throwMissingFieldException(present, 0x07, descriptor)
        }
        // version would stay at its initial 0 only if it was never decoded, and the mask check
        // rules that out.
        return SignatureBackup(
            format = format!!,
            version = version,
            signatures = signatures!!,
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = SignatureBackup.childSerializers
        return arrayOf(
            String.serializer(),
            Int.serializer(),
            serializers[2]!!.value,
        )
    }

    /**
     * Writes every element, so any encoded backup passes the required-field check on decode.
     */
    override fun serialize(encoder: Encoder, value: SignatureBackup) {
        val structure = encoder.beginStructure(descriptor)
        structure.encodeStringElement(descriptor, 0, value.format)
        structure.encodeIntElement(descriptor, 1, value.version)
        structure.encodeSerializableElement(
            descriptor,
            2,
            SignatureBackup.childSerializers[2]!!.value as KSerializer<List<SignatureRecord>>,
            value.signatures,
        )
        structure.endStructure(descriptor)
    }
}
