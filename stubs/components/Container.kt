// Stands in for firebase-common's ComponentContainer as App Check's registrar uses it, and Firestore's ParsedSetData (Record).
package components

interface Container {
    fun get(type: Class<*>): Any?
    fun getProvider(type: Class<*>): Any?
    fun getQualified(key: factory.QualifiedKey<*>): Any?
}

class Record(val value: Any?, val mask: Any?, val transforms: Any?, kind: Int)
