/*
 * Serializes SessionConfig by mapping its twelve properties to element indexes 0 to 11 in
 * declaration order. serialize always writes the six required elements, and writes each optional
 * one only when it differs from its constructor default or the format asks for defaults.
 * deserialize accepts elements in any order, records the required ones in a bit mask, throws on
 * unknown indexes, and fills absent optional values with the same defaults. The list serializer
 * comes from SessionConfig.childSerializers slot 6, so the descriptor, both directions and
 * childSerializers share one instance.
 */
@file:OptIn(InternalSerializationApi::class)

package app.session2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import app.proto.field.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

object SessionConfigSerializer : GeneratedSerializer<SessionConfig> {
    /**
     * Element order here fixes the indexes used below; elements 0-5 are required, while 6-11 are
     * optional, so input may omit them.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.quatetix.wall.managed.SessionConfig") {
        element<String>("id")
        element<String>("deviceUid")
        element<String>("eventName")
        element<String>("state")
        element<Long>("configVersion")
        element<Long>("schemaVersion")
        // Reuses the lazy list serializer from slot 6, so the descriptor matches the serializer
        // used to encode and decode.
        element("fields", SessionConfig.childSerializers[6]!!.value.descriptor, isOptional = true)
        element("background", BackgroundSerializer.descriptor, isOptional = true)
        element<String>("wallStyle", isOptional = true)
        element<String>("dataUseNotice", isOptional = true)
        element<Long>("updatedAt", isOptional = true)
        // Element 11 is nullable and optional, so an explicit null and an absent value both decode
        // to null.
        element("logoAssetId", String.serializer().nullable.descriptor, isOptional = true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: SessionConfig) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.id)
        output.encodeStringElement(descriptor, 1, value.deviceUid)
        output.encodeStringElement(descriptor, 2, value.eventName)
        output.encodeStringElement(descriptor, 3, value.state)
        output.encodeLongElement(descriptor, 4, value.configVersion)
        output.encodeLongElement(descriptor, 5, value.schemaVersion)
        // Example: with output that omits defaults and an empty fields list, the test is false and
        // the element is skipped; any non-empty list is written.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.fields != emptyList<RegistrationField>()) {
            output.encodeSerializableElement(
                descriptor,
                6,
                SessionConfig.childSerializers[6]!!.value as KSerializer<List<RegistrationField>>,
                value.fields
            )
        }
        // Uses Background's equals against a new default instance to decide whether to write.
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.background != Background()) {
            output.encodeSerializableElement(descriptor, 7, BackgroundSerializer, value.background)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.wallStyle != "grid") {
            output.encodeStringElement(descriptor, 8, value.wallStyle)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.dataUseNotice != "") {
            output.encodeStringElement(descriptor, 9, value.dataUseNotice)
        }
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.updatedAt != 0L) {
            output.encodeLongElement(descriptor, 10, value.updatedAt)
        }
        // A null logo is written only when defaults are encoded, and then as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 11) || value.logoAssetId != null) {
            output.encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.logoAssetId)
        }
        output.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SessionConfig {
        val input = decoder.beginStructure(descriptor)
        // Required strings start null; the mask below, not a null check, proves they were read
        // before the !! unwraps.
        var id: String? = null
        var deviceUid: String? = null
        var eventName: String? = null
        var state: String? = null
        // Longs start at 0, so only the mask tells a missing configVersion from a decoded 0.
        var configVersion: Long = 0L
        var schemaVersion: Long = 0L
        var fields: List<RegistrationField>? = null
        var background: Background? = null
        var wallStyle: String? = null
        var dataUseNotice: String? = null
        var updatedAt: Long = 0L
        var logoAssetId: String? = null
        // Bit mask of the required elements that were read
        var seen = 0
        var done = false
        while (!done) {
            // Indexes can arrive in any order, and a repeated element overwrites the value read
            // earlier.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> done = true
                0 -> {
                    id = input.decodeStringElement(descriptor, 0)
                    // Bit 1 marks id; 2, 4, 8, 0x10 and 0x20 mark the other five required
                    // elements.
                    seen = seen or 1
                }
                1 -> {
                    deviceUid = input.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    eventName = input.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    state = input.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    configVersion = input.decodeLongElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    schemaVersion = input.decodeLongElement(descriptor, 5)
                    seen = seen or 0x20
                }
                // Optional elements set no bit; their absence is covered by the defaults at
                // construction.
                6 -> fields = input.decodeSerializableElement(descriptor, 6, SessionConfig.childSerializers[6]!!.value, fields) as List<RegistrationField>?
                7 -> background = input.decodeSerializableElement(descriptor, 7, BackgroundSerializer, background)
                8 -> wallStyle = input.decodeStringElement(descriptor, 8)
                9 -> dataUseNotice = input.decodeStringElement(descriptor, 9)
                10 -> updatedAt = input.decodeLongElement(descriptor, 10)
                11 -> logoAssetId = input.decodeNullableSerializableElement(descriptor, 11, String.serializer(), logoAssetId)
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is ended before the missing-field check, so the decoder is closed out even
        // when the result is rejected.
        input.endStructure(descriptor)
        // 63 is the six required bits together; example: input without state leaves seen at 55,
        // and the thrown exception names the missing element.
        if ((seen and 63) != 63) {
            throwMissingFieldException(seen, 63, descriptor)
        }
        // These !! unwraps cannot fail, because each mask bit is set only after its string was
        // assigned.
        return SessionConfig(
            id = id!!,
            deviceUid = deviceUid!!,
            eventName = eventName!!,
            state = state!!,
            configVersion = configVersion,
            schemaVersion = schemaVersion,
            fields = fields ?: emptyList(),
            background = background ?: Background(),
            wallStyle = wallStyle ?: "grid",
            dataUseNotice = dataUseNotice ?: "",
            updatedAt = updatedAt,
            logoAssetId = logoAssetId
        )
    }

    /**
     * Returns serializers in element index order; slot 11 is the nullable String serializer, to
     * match the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        Long.serializer(),
        Long.serializer(),
        SessionConfig.childSerializers[6]!!.value,
        BackgroundSerializer,
        String.serializer(),
        String.serializer(),
        Long.serializer(),
        String.serializer().nullable
    )
}
