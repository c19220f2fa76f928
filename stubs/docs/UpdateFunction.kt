// Stand-in for Firestore's transaction update function type, as SignatureTextureTask's kind 0 names it.
package docs

fun interface UpdateFunction {
    fun apply(transaction: Any?): Any?
}
