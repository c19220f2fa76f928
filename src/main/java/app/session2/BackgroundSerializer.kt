/*
 * Custom kotlinx.serialization serializer for Background in which all five fields are optional.
 * Decoding starts from the same defaults as the data class and overwrites only the fields present.
 * Encoding skips any field equal to its default unless the format asks for defaults to be encoded.
 */
package app.session2

import kotlinx.serialization.KSerializer
import app.proto.field.UnknownFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object BackgroundSerializer : KSerializer<Background> {
        /**
         * Element indices 0 to 4 follow declaration order here and must match the index cases in
         * deserialize and serialize.
         */
        override val descriptor = buildClassSerialDescriptor("com.quatetix.wall.managed.Background") {
            element("kind", String.serializer().descriptor, isOptional = true)
            element("color", String.serializer().descriptor, isOptional = true)
            element("assetId", String.serializer().nullable.descriptor, isOptional = true)
            element("fit", String.serializer().descriptor, isOptional = true)
            element("brightness", Double.serializer().descriptor, isOptional = true)
        }
        override fun deserialize(decoder: Decoder): Background {
            val dec = decoder.beginStructure(descriptor)
            var kind = "plain"
            var color = "#000000"
            var assetId: String? = null
            var fit = "fit"
            var brightness = 1.0
            // Fields may arrive in any order or be absent; for example, input holding only
            // brightness 0.5 yields kind plain, color #000000, assetId null and fit fit.
            while (true) {
                when (val i = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> kind = dec.decodeStringElement(descriptor, 0)
                    1 -> color = dec.decodeStringElement(descriptor, 1)
                    2 -> assetId = dec.decodeNullableSerializableElement(descriptor, 2, String.serializer().nullable)
                    3 -> fit = dec.decodeStringElement(descriptor, 3)
                    4 -> brightness = dec.decodeDoubleElement(descriptor, 4)
                    else -> throw UnknownFieldException(i)
                }
            }
            dec.endStructure(descriptor)
            return Background(kind, color, assetId, fit, brightness)
        }
        override fun serialize(encoder: Encoder, value: Background) {
            val enc = encoder.beginStructure(descriptor)
            // Each check compares against the literal default, so changing a constructor default
            // also requires changing it here and in deserialize.
            if (enc.shouldEncodeElementDefault(descriptor, 0) || value.kind != "plain") enc.encodeStringElement(descriptor, 0, value.kind)
            if (enc.shouldEncodeElementDefault(descriptor, 1) || value.color != "#000000") enc.encodeStringElement(descriptor, 1, value.color)
            // assetId is written with the non-null String serializer passed to the
            // nullable-element method, so an explicit null is written only when defaults are
            // requested.
            if (enc.shouldEncodeElementDefault(descriptor, 2) || value.assetId != null) enc.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.assetId)
            if (enc.shouldEncodeElementDefault(descriptor, 3) || value.fit != "fit") enc.encodeStringElement(descriptor, 3, value.fit)
            if (enc.shouldEncodeElementDefault(descriptor, 4) || value.brightness != 1.0) enc.encodeDoubleElement(descriptor, 4, value.brightness)
            enc.endStructure(descriptor)
        }
    }
