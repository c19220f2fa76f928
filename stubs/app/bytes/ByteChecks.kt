// Stands in for okio's internal checkOffsetAndCount.
package app.bytes

object ByteChecks {
    fun checkOffsetAndCount(size: Int, offset: Int, byteCount: Int) {
        if (offset < 0 || byteCount < 0 || offset > size - byteCount) throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}
