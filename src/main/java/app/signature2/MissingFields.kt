/*
 * Builds kotlinx.serialization's MissingFieldException from Int bit masks of the seen and required
 * elements of a descriptor.
 */
package app.signature2

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Throws for the required elements (bits of [requiredMask]) that are missing from [seenMask],
 * naming them from [descriptor]: bit i stands for element i.
 */
fun throwMissingFieldException(seenMask: Int, requiredMask: Int, descriptor: SerialDescriptor): Nothing {
    // For example, requiredMask 0b101 with seenMask 0b001 leaves only element 2 missing, so the
    // exception names element 2.
    val missing = (0 until descriptor.elementsCount).filter { requiredMask and (1 shl it) != 0 && seenMask and (1 shl it) == 0 }
    throw MissingFieldException(missing.map(descriptor::getElementName), descriptor.serialName)
}
