package s3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder

// Reads and writes JSON arrays as lists of JSON elements.
object g_2 : KSerializer<JsonArray> {
    @JvmField
    val b: f = f

    /**
     * Decoding reads a plain list of elements through the list serializer and wraps it in e_2.
     */
    override fun deserialize(decoder: Decoder): JsonArray {
        decoder as JsonDecoder
        val list = ListSerializer(JsonElement.serializer()).deserialize(decoder)
        return JsonArray(list)
    }

    override fun serialize(encoder: Encoder, value: JsonArray) {
        val array = value as JsonArray
        encoder as JsonEncoder
        ListSerializer(JsonElement.serializer()).serialize(encoder, array)
    }

    override val descriptor: SerialDescriptor get() = b
}
