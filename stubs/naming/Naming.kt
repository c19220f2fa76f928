// Stands in for kotlinx.serialization.json's internal naming-strategy check run before its alternative-names map is built.
package naming

fun validateNames(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, json: kotlinx.serialization.json.Json) {}
