// Stands in for Firestore's WriteBatch proto (a generated lite message) and its builder.
package protos

class BatchProto {
    fun d() = ByteArray(0)
    class Builder {
        @JvmField val b = BatchProto()
        fun d() {}
        fun b() = b
    }
    companion object {
        fun newBuilder() = Builder()
        /**
         * These setters store nothing here, whereas generated protos keep each field they set.
         */
        fun setBatchId(proto: BatchProto, id: Int) {}
        fun setLocalWriteTime(proto: BatchProto, time: Any?) {}
        fun addWrite(proto: BatchProto, write: Any?) {}
        fun addBaseWrite(proto: BatchProto, write: Any?) {}
    }
}
