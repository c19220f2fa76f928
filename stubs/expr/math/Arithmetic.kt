// Stands in for Firestore's overflow-checked long arithmetic.
package expr.math

object Arithmetic {
    fun add(a: Long, b: Long) = Math.addExact(a, b)
    fun multiply(a: Long, b: Long) = Math.multiplyExact(a, b)
}
