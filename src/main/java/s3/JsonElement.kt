@file:JvmName("JsonElementKt")

package s3

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonElement

// Descriptor of the element that holds an unquoted JSON literal.
@JvmField
val jsonUnquotedLiteralDescriptor: SerialDescriptor = SerialDescriptor("kotlinx.serialization.json.JsonUnquotedLiteral", String.serializer().descriptor)

// Fails because the element is not of the expected kind.
fun error(element: JsonElement, kind: String) {
    // The message carries the element's runtime class and the expected kind name.
    throw IllegalArgumentException("Element ${element::class} is not a $kind")
}
