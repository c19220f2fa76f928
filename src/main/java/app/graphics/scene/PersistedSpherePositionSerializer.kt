/*
 * Encodes and decodes PersistedSpherePosition by hand with kotlinx.serialization, using a
 * four-element class descriptor whose element order fixes indices 0 to 3. deserialize reads
 * element indices until the decoder reports DECODE_DONE and records each index it sees as a bit in
 * a mask. It then fails if theta, phi or slot is absent, while a missing layout stays null.
 * serialize writes the same indices in order and leaves out a null layout unless the encoder asks
 * for defaults, and childSerializers lists the element serializers in that same index order.
 */
package app.graphics.scene

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import app.proto.field.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import app.signature2.throwMissingFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object PersistedSpherePositionSerializer : GeneratedSerializer<PersistedSpherePosition> {
    /**
     * The order of element calls fixes indices 0 to 3, which deserialize and serialize switch
     * on.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.quatetix.wall.wall.SpherePositionCodec.PersistedSpherePosition",
    ) {
        // Only optional element, so it is the only one whose absence deserialize tolerates.
        element("layout", String.serializer().nullable.descriptor, isOptional = true)
        element("theta", Float.serializer().descriptor)
        element("phi", Float.serializer().descriptor)
        element("slot", Int.serializer().descriptor)
    }

    override fun deserialize(decoder: Decoder): PersistedSpherePosition {
        val input = decoder.beginStructure(descriptor)
        // Bit 1 shl index is set for each element read, so 0xe covers indices 1 to 3.
        var seen = 0
        var layout: String? = null
        var theta = 0f
        var phi = 0f
        var slot = 0
        var decoding = true
        while (decoding) {
            // Elements may arrive in any order or be omitted, so the loop reads indices until
            // DECODE_DONE rather than fixed positions.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> decoding = false
                0 -> {
                    // An explicit JSON null and an absent key both leave layout null.
                    layout = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), layout)
                    seen = seen or 1
                }
                1 -> {
                    theta = input.decodeFloatElement(descriptor, index)
                    seen = seen or 2
                }
                2 -> {
                    phi = input.decodeFloatElement(descriptor, index)
                    seen = seen or 4
                }
                3 -> {
                    slot = input.decodeIntElement(descriptor, index)
                    seen = seen or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // theta, phi and slot have no defaults and must all be present
        if ((seen and 0xe) != 0xe) {
            // Example: input with only layout and theta gives seen = 1 or 2 = 3, and 3 and 0xe =
            // 2, not 0xe, so this branch is taken.
            throwMissingFieldException(seen, 0xe, descriptor)
        }
        // A missing layout stays null here and does not become "sphere", because the primary
        // constructor is used.
        return PersistedSpherePosition(layout, theta, phi, slot)
    }

    /**
     * Order must match the descriptor's element indices.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Float.serializer(),
        Float.serializer(),
        Int.serializer(),
    )

    override fun serialize(encoder: Encoder, value: PersistedSpherePosition) {
        val output = encoder.beginStructure(descriptor)
        // A null layout is written only when the format encodes defaults; otherwise the key is
        // left out and reads back as null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.layout != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.layout)
        }
        output.encodeFloatElement(descriptor, 1, value.theta)
        output.encodeFloatElement(descriptor, 2, value.phi)
        output.encodeIntElement(descriptor, 3, value.slot)
        output.endStructure(descriptor)
    }
}
