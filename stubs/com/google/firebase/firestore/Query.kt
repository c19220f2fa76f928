// Stands in for com.google.firebase.firestore.Query and CollectionReference: equality filters, order, cursor, limit.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: List<String> = emptyList(),
    private val after: List<Any?>? = null,
    private val limit: Long? = null,
) {
    /**
     * A null value here matches documents lacking the field, while Firestore matches only those
     * storing null; dotted names are literal keys, not nested paths.
     */
    fun whereEqualTo(field: String, value: Any?) =
        Query(path, filters + (field to Database.normalize(value)), order, after, limit)

    fun orderBy(field: String) = Query(path, filters, order + field, after, limit)

    fun orderBy(fieldPath: FieldPath) = orderBy(fieldPath.name)

    fun limit(limit: Long) = Query(path, filters, order, after, limit)

    /** Starts after the documents whose ordered fields equal [fieldValues] (a document id for documentId()). */
    fun startAfter(vararg fieldValues: Any?) = Query(path, filters, order, fieldValues.map(Database::normalize), limit)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(run()))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        Database.watch(::run) {
            @Suppress("UNCHECKED_CAST")
            listener.onEvent(QuerySnapshot(it as List<DocumentSnapshot>), null)
        }

    private fun run(): List<DocumentSnapshot> {
        val keys = order + FieldPath.ID
        val rows = Database.children(path).map { (id, data) -> DocumentSnapshot(id, data) }
            .filter { doc -> filters.all { (field, value) -> doc.get(field) == value } }
            // As in Firestore, a document without an ordered field is left out.
            .filter { doc -> order.all { it == FieldPath.ID || doc.data!!.containsKey(it) } }
            .sortedWith { a, b -> keys.firstNotNullOfOrNull { k -> Database.compare(a.value(k), b.value(k)).takeIf { it != 0 } } ?: 0 }
        val started = after?.let { cursor ->
            rows.filter { doc -> cursor.indices.firstNotNullOfOrNull { i -> Database.compare(doc.value(order[i]), cursor[i]).takeIf { it != 0 } }?.let { it > 0 } ?: false }
        } ?: rows
        return limit?.let { started.take(it.toInt()) } ?: started
    }

    private fun DocumentSnapshot.value(field: String) = if (field == FieldPath.ID) id else get(field)
}

class CollectionReference internal constructor(path: String) : Query(path) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")
}
