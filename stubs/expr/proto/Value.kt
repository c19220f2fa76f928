// Stands in for Firestore's com.google.firestore.v1.Value proto, with the fields the pipeline functions read.
package expr.proto

import com.google.protobuf.ByteString

/**
 * An unset kind is null here, while the generated proto reports KIND_NOT_SET for an unset oneof.
 */
class Value(val kindCase: KindCase? = null, val intValue: Long = 0, val doubleValue: Double = 0.0, val boolValue: Boolean = false,
            val stringValue: String = "", val bytesValue: ByteString = ByteString.EMPTY,
            val listValue: ArrayValue = ArrayValue(emptyList()), val timestamp: Timestamp = Timestamp(0, 0)) {
    enum class KindCase { NULL_VALUE, BOOL_VALUE, INT_VALUE, DOUBLE_VALUE, TIMESTAMP, STRING_VALUE, BYTES_VALUE, LIST_VALUE }
    class ArrayValue(val valuesList: List<Value>)
    class Timestamp(val seconds: Long, val nanos: Int)
    class Builder {
        private var bytes = ByteString.EMPTY
        fun setBytesValue(value: ByteString) = apply { bytes = value }
        fun build() = Value(KindCase.BYTES_VALUE, bytesValue = bytes)
    }
    companion object { fun newBuilder() = Builder() }
}
