// Stands in for Firestore's pipeline evaluation input (MutableDocument) and value helpers (model.Values).
package expr.eval

import expr.proto.Value

class EvalInput

object ValueFactory {
    fun fromLong(value: Long) = Value(Value.KindCase.INT_VALUE, intValue = value)
    fun fromString(value: String) = Value(Value.KindCase.STRING_VALUE, stringValue = value)
    fun fromBytes(value: ByteArray) = Value(Value.KindCase.BYTES_VALUE, bytesValue = com.google.protobuf.ByteString.copyFrom(value))
    fun fromList(values: List<Value>) = Value(Value.KindCase.LIST_VALUE, listValue = Value.ArrayValue(values))
}
