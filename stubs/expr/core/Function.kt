// Stands in for Firestore's pipeline EvaluateFunction.
package expr.core

interface Function { operator fun invoke(arg: Any?): Any }
