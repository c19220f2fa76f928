/*
 * Serializer for DrawDisplay with three required fields, sessionId, revision and mode, and four
 * optional ones. Decoding starts the optional fields at their defaults, overwrites those present
 * and then builds the object. Encoding always writes the first three fields and writes the others
 * only when they differ from their defaults or the format asks for defaults. The roster uses
 * DisplayPersonSerializer inside a list serializer.
 */
package app.session2

import kotlinx.serialization.KSerializer
import app.proto.field.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DrawDisplaySerializer : KSerializer<DrawDisplay> {
            override val descriptor = buildClassSerialDescriptor("com.quatetix.wall.managed.DrawDisplay") {
                element("sessionId", String.serializer().descriptor)
                element("revision", Long.serializer().descriptor)
                element("mode", String.serializer().descriptor)
                element("receipt", DrawReceipt.serializer().nullable.descriptor, isOptional = true)
                element("roster", ListSerializer(DisplayPersonSerializer).descriptor, isOptional = true)
                element("eligibleCount", Int.serializer().descriptor, isOptional = true)
                element("animationStyle", String.serializer().descriptor, isOptional = true)
            }
            override fun deserialize(decoder: Decoder): DrawDisplay {
                val dec = decoder.beginStructure(descriptor)
                var sessionId: String? = null
                // revision starts at 0L, so input lacking it decodes as revision 0 even though the
                // descriptor does not mark it optional.
                var revision = 0L
                var mode: String? = null
                // These starting values are the defaults that serialize compares against: null
                // receipt, empty roster, eligibleCount 0 and animationStyle cards.
                var receipt: DrawReceipt? = null
                var roster: List<DisplayPerson> = emptyList()
                var eligibleCount = 0
                var animationStyle = "cards"
                while (true) {
                    when (val i = dec.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> sessionId = dec.decodeStringElement(descriptor, 0)
                        1 -> revision = dec.decodeLongElement(descriptor, 1)
                        2 -> mode = dec.decodeStringElement(descriptor, 2)
                        // receipt uses the nullable DrawReceipt serializer, so an explicit null in
                        // the input decodes to null.
                        3 -> receipt = dec.decodeNullableSerializableElement(descriptor, 3, DrawReceipt.serializer().nullable)
                        4 -> roster = dec.decodeSerializableElement(descriptor, 4, ListSerializer(DisplayPersonSerializer))
                        5 -> eligibleCount = dec.decodeIntElement(descriptor, 5)
                        6 -> animationStyle = dec.decodeStringElement(descriptor, 6)
                        else -> throw UnknownFieldException(i)
                    }
                }
                dec.endStructure(descriptor)
                // If sessionId or mode never arrived, the !! here throws NullPointerException.
                return DrawDisplay(sessionId = sessionId!!, revision = revision, mode = mode!!, receipt = receipt, roster = roster, eligibleCount = eligibleCount, animationStyle = animationStyle)
            }
            override fun serialize(encoder: Encoder, value: DrawDisplay) {
                val enc = encoder.beginStructure(descriptor)
                // Required fields are written unconditionally, in index order.
                enc.encodeStringElement(descriptor, 0, value.sessionId)
                enc.encodeLongElement(descriptor, 1, value.revision)
                enc.encodeStringElement(descriptor, 2, value.mode)
                if (enc.shouldEncodeElementDefault(descriptor, 3) || value.receipt != null) enc.encodeNullableSerializableElement(descriptor, 3, DrawReceipt.serializer(), value.receipt)
                // The roster test is list equality, so any non-empty roster is written, while an
                // empty one is skipped unless defaults are requested.
                if (enc.shouldEncodeElementDefault(descriptor, 4) || value.roster != emptyList<DisplayPerson>()) enc.encodeSerializableElement(descriptor, 4, ListSerializer(DisplayPersonSerializer), value.roster)
                // For example, eligibleCount 3 with animationStyle cards writes element 5 but
                // skips element 6.
                if (enc.shouldEncodeElementDefault(descriptor, 5) || value.eligibleCount != 0) enc.encodeIntElement(descriptor, 5, value.eligibleCount)
                if (enc.shouldEncodeElementDefault(descriptor, 6) || value.animationStyle != "cards") enc.encodeStringElement(descriptor, 6, value.animationStyle)
                enc.endStructure(descriptor)
            }
        }
