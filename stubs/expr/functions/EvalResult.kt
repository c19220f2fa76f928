// Stands in for Firestore's pipeline EvaluateResult family and its timestamp helpers.
package expr.functions

import expr.eval.ValueFactory
import expr.proto.Value

sealed class EvalResult(val value: Value?) {
    val isError: Boolean get() = this === EvalError
    companion object {
        val NULL: EvalResult = EvalValue(Value(Value.KindCase.NULL_VALUE))
        val EMPTY: EvalResult = ResultFactory.fromBoolean(false)
        val VALUE: EvalResult = ResultFactory.fromBoolean(true)
    }
}
object EvalError : EvalResult(null)
object EvalEmpty : EvalResult(null)
class EvalValue(value: Value) : EvalResult(value)

object ResultFactory {
    fun fromValue(value: Value): EvalResult = EvalValue(value)
    fun fromLong(value: Long) = fromValue(ValueFactory.fromLong(value))
    fun fromDouble(value: Double) = fromValue(Value(Value.KindCase.DOUBLE_VALUE, doubleValue = value))
    fun fromBoolean(value: Boolean) = fromValue(Value(Value.KindCase.BOOL_VALUE, boolValue = value))
    fun fromTimestamp(nanos: Int, seconds: Long) = fromValue(Value(Value.KindCase.TIMESTAMP, timestamp = Value.Timestamp(seconds, nanos)))
}

object CharacterSet {
    fun isValidTimestamp(nanos: Int, seconds: Long) = nanos in 0..999_999_999 && seconds in -62135596800L until 253402300800L
    fun normalize(text: String) = text.reversed()
    fun reversedBytes(bytes: com.google.protobuf.ByteString) = bytes.toByteArray().reversedArray()
}
