/*
 * Describes a JSON array as a list of JSON elements. Index lookups and element descriptors are
 * forwarded to a list descriptor, while the name, kind and flags are fixed here.
 */
package s3

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.json.JsonElement

// Descriptor for JSON arrays; forwards to a list descriptor over JSON elements.
object JsonArrayDescriptor : SerialDescriptor {
    @JvmField
    val SERIAL_NAME: String = "kotlinx.serialization.json.JsonArray"

    @JvmField
    val listDescriptor: SerialDescriptor = listSerialDescriptor(JsonElement.serializer().descriptor)

    override fun getElementName(i: Int): String = i.toString()

    override fun getElementIndex(name: String): Int = listDescriptor.getElementIndex(name)

    override val serialName: String get() = SERIAL_NAME

    override val isNullable: Boolean get() = false

    override fun getElementAnnotations(i: Int): List<Annotation> {
        // Asks the list descriptor first, so index handling stays that of the list descriptor.
        listDescriptor.getElementAnnotations(i)
        return emptyList()
    }

    override fun getElementDescriptor(i: Int): SerialDescriptor = listDescriptor.getElementDescriptor(i)

    override val annotations: List<Annotation> get() = emptyList()

    override val kind: SerialKind get() = StructureKind.LIST

    /**
     * Only the list descriptor's handling of i is kept; its return value is discarded, and every
     * element reports as required.
     */
    override fun isElementOptional(i: Int): Boolean {
        listDescriptor.isElementOptional(i)
        return false
    }

    override val isInline: Boolean get() = false

    /**
     * Reports one element, as list descriptors do for their single element type, with index names
     * given by getElementName.
     */
    override val elementsCount: Int get() = 1
}
