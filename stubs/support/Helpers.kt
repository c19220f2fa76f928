// Stands in for Firestore's Assert and EncodedPath helpers.
package support

object Helpers {
    fun hardAssert(condition: Boolean, message: String) { if (!condition) throw AssertionError(message) }
    /**
     * Plain toString here, unlike Firestore's path encoding.
     */
    fun encodePath(path: Any?) = path.toString()
}
