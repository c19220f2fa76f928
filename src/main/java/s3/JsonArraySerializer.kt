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
object JsonArraySerializer : KSerializer<JsonArray> {
    @JvmField
    val arrayDescriptor: JsonArrayDescriptor = JsonArrayDescriptor

    /**
     * Decoding reads a plain list of elements through the list serializer and wraps it in a JsonArray.
     */
    override fun deserialize(decoder: Decoder): JsonArray {
        decoder as JsonDecoder
        val list = ListSerializer(JsonElement.serializer()).deserialize(decoder)
        return JsonArray(list)
    }

    override fun serialize(encoder: Encoder, value: JsonArray) {
        encoder as JsonEncoder
        ListSerializer(JsonElement.serializer()).serialize(encoder, value)
    }

    override val descriptor: SerialDescriptor get() = arrayDescriptor
}
