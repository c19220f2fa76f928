/*
 * Serializer for DisplayPerson in which both fields are required. Decoding collects them in any
 * order into nullable locals and fails if either is missing; encoding always writes both.
 */
package app.session2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import app.proto.field.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DisplayPersonSerializer : KSerializer<DisplayPerson> {
            /**
             * Unlike Background, neither element is marked optional.
             */
            override val descriptor = buildClassSerialDescriptor("com.quatetix.wall.managed.DisplayPerson") {
                element("name", String.serializer().descriptor)
                element("maskedPhone", String.serializer().descriptor)
            }
            override fun deserialize(decoder: Decoder): DisplayPerson {
                val dec = decoder.beginStructure(descriptor)
                // Null here means not seen yet; a decoded string can never be null, so null after
                // the loop marks a missing field.
                var name: String? = null
                var maskedPhone: String? = null
                while (true) {
                    when (val i = dec.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> name = dec.decodeStringElement(descriptor, 0)
                        1 -> maskedPhone = dec.decodeStringElement(descriptor, 1)
                        else -> throw UnknownFieldException(i)
                    }
                }
                dec.endStructure(descriptor)
                if (name == null || maskedPhone == null) {
                    // The exception lists every missing field by name, for example both name and
                    // maskedPhone when the input is an empty object.
                    throw MissingFieldException(
                        listOfNotNull(if (name == null) "name" else null, if (maskedPhone == null) "maskedPhone" else null),
                        descriptor.serialName,
                    )
                }
                // The Guest default of the secondary constructor is never applied here; a missing
                // name is an error, not Guest.
                return DisplayPerson(name = name, maskedPhone = maskedPhone)
            }
            override fun serialize(encoder: Encoder, value: DisplayPerson) {
                val enc = encoder.beginStructure(descriptor)
                enc.encodeStringElement(descriptor, 0, value.name)
                enc.encodeStringElement(descriptor, 1, value.maskedPhone)
                enc.endStructure(descriptor)
            }
        }
