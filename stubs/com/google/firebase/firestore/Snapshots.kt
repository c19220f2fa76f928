// Stands in for Firestore's DocumentSnapshot, QuerySnapshot and SnapshotMetadata.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun exists() = data != null

    /**
     * A dotted name is looked up as one literal key; Firestore's get() reads it as a nested field
     * path.
     */
    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String) = get(field) as String?

    fun getLong(field: String) = (get(field) as Number?)?.toLong()

    fun getBoolean(field: String) = get(field) as Boolean?

    fun getTimestamp(field: String) = get(field) as Timestamp?

    override fun equals(other: Any?) = other is DocumentSnapshot && id == other.id && data == other.data

    override fun hashCode() = id.hashCode() * 31 + data.hashCode()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val metadata = SnapshotMetadata()

    fun size() = documents.size
}

/** Every write here reaches the one database at once, so nothing is pending and nothing comes from a cache. */
class SnapshotMetadata internal constructor() {
    val isFromCache: Boolean get() = false

    fun hasPendingWrites() = false
}
