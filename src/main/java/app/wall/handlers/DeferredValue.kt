/*
 * Defers one of two jobs until it is invoked: rendering a Draft through a SignatureCardRenderer,
 * or building a map from alternative JSON names to element indexes for a serial descriptor. The
 * kind fixed at construction decides how receiver and input are cast, so callers must pair them to
 * match or the cast throws ClassCastException.
 */
package app.wall.handlers

import kotlinx.serialization.descriptors.SerialDescriptor as Descriptor
import kotlinx.serialization.descriptors.SerialKind as ElementKind
import app.signature.Draft
import kotlinx.serialization.json.JsonNames as AlternativeNames
import kotlinx.serialization.json.Json as JsonFormat
import naming.validateNames
import app.proto.field.UnknownFieldException

/**
 * Lazily computed value. Kind 0 passes [input] to the handler in [receiver]; any other
 * kind maps each alternative name of the descriptor's elements to the element index.
 */
internal class DeferredValue(
    private val kind: Int,
    val receiver: Any,
    val input: Any
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val handler = receiver as render.SignatureCardRenderer
                val arg = input as Draft
                handler.render(arg)
            }
            else -> {
                // LinkedHashMap keeps names in the order elements and their annotation names are
                // visited.
                val result = LinkedHashMap<String, Int>()
                val options = input as JsonFormat
                val fileDescriptor = options.configuration
                val type = receiver as Descriptor
                validateNames(type, options)

                for (i in 0 until type.elementsCount) {
                    // singleOrNull yields null when an element has no JsonNames annotation or more
                    // than one, so such an element adds no names.
                    val nameAnnotation = type.getElementAnnotations(i)
                        .filterIsInstance<AlternativeNames>()
                        .singleOrNull()

                    nameAnnotation?.names?.forEach { name ->
                        val fieldType = when {
                            type.kind == ElementKind.ENUM -> "enum value"
                            else -> "property"
                        }
                        // A name claimed twice is an error; if elements 0 and 2 both list "id",
                        // the pass for element 2 throws and names element 0.
                        if (name in result) {
                            throw UnknownFieldException(
                                "The suggested name '$name' for $fieldType ${type.getElementName(i)} is already one of the names for $fieldType " +
                                        "${type.getElementName(result.getValue(name))} in $type"
                            )
                        } else {
                            result[name] = i
                        }
                    }
                }

                // An empty result is swapped for a read-only empty map.
                if (result.isEmpty()) emptyMap() else result
            }
        }
    }
}
