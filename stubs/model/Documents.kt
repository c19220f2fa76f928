// Stands in for Firestore's document model internals: keys, mutable documents, object values and versions.
package model

/**
 * isFound is always false here, whereas Firestore's document reports true once it is found.
 */
class DocKey(val path: Any?) { fun collectionPath(): Any? = null }
class MutableDoc(val data: ObjectData) {
    fun isFound() = false
    fun setReadTime(version: Version) {}
}
class ObjectData {
    fun get(path: Any?): Any? = null
    fun set(path: Any?, value: Any?) {}
    fun buildValue() = Value()
    class Value { fun mapValue(): Any? = null }
    companion object { fun fieldMaskOf(value: Any?) = mutation.FieldMask(emptySet()) }
}
class Version { companion object { val NONE = Version() } }
