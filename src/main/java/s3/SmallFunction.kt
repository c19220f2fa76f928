/*
 * Packs many small lambdas into one callable whose behaviour is chosen by the kind given at
 * construction. Depending on kind, invoke fills a descriptor builder with the JSON element
 * variants, formats a map entry as a key-value pair, sets Json builder options, formats a person
 * or a byte, or reads one field of a session config or galaxy pose. The argument must match the
 * type that kind expects, or the cast throws ClassCastException.
 */
package s3

import app.graphics.scene.GalaxyPose
import app.session2.DisplayPerson
import app.session2.SessionConfig
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Small functions selected by kind: descriptor building, JSON configuration, formatting and field selectors.
class SmallFunction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            // Elements are registered in the order primitive, null, literal, object, array, and
            // their indices follow this order.
            0 -> {
                val builder = o as ClassSerialDescriptorBuilder
                builder.element("JsonPrimitive", JsonPrimitive.serializer().descriptor)
                builder.element("JsonNull", JsonNull.serializer().descriptor)
                builder.element("JsonLiteral", PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING))
                builder.element("JsonObject", JsonObject.serializer().descriptor)
                builder.element("JsonArray", JsonArraySerializer.descriptor)
                return Unit
            }
            1 -> {
                // For key name and value JsonPrimitive(5), this returns "name":5.
                val (key, value) = o as Map.Entry<String, JsonElement>
                val builder = StringBuilder()
                // The key is written as a quoted JSON string before the colon, and the value uses its own
                // toString.
                builder.append(JsonPrimitive(key))
                return builder.append(':').append(value).toString()
            }
            2 -> {
                (o as JsonBuilder).ignoreUnknownKeys = true
                return Unit
            }
            3 -> {
                val person = o as DisplayPerson
                return "${person.name}, ${person.maskedPhone}"
            }
            4 -> {
                val person = o as DisplayPerson
                return "${person.name}, ${person.maskedPhone}"
            }
            // Gives two lowercase hex digits per byte; for example, byte 10 gives 0a and byte -1
            // gives ff.
            5 -> return "%02x".format(o as Byte)
            6 -> return (o as SessionConfig).id
            7 -> return "%02x".format(o as Byte)
            8 -> {
                val builder = o as JsonBuilder
                // Default values are written out, but null properties are left out instead of
                // being written as null.
                builder.encodeDefaults = true
                builder.explicitNulls = false
                return Unit
            }
            9 -> {
                (o as JsonBuilder).ignoreUnknownKeys = true
                return Unit
            }
            10 -> return (o as GalaxyPose).centerProgress
            11 -> return (o as GalaxyPose).width
            12 -> return (o as GalaxyPose).angle
            13 -> return (o as GalaxyPose).fieldAlpha
            14 -> return (o as GalaxyPose).inkAlpha
            15 -> {
                val builder = o as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.encodeDefaults = true
                return Unit
            }
            else -> {
                o as String
                return true
            }
        }
    }
}
