// Stands in for com.google.firebase.firestore.Transaction: reads see its own writes, which commit together.
package com.google.firebase.firestore

class Transaction internal constructor() {
    internal val writes = LinkedHashMap<String, Map<String, Any?>?>()

    fun get(documentRef: DocumentReference): DocumentSnapshot = DocumentSnapshot(documentRef.id, read(documentRef))

    fun set(documentRef: DocumentReference, data: Any): Transaction = apply { writes[documentRef.path] = fields(data) }

    /**
     * Reading after a write returns that write here; Firestore throws on reads that follow writes.
     */
    private fun read(ref: DocumentReference) = if (ref.path in writes) writes[ref.path] else Database.get(ref.path)

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }
}
