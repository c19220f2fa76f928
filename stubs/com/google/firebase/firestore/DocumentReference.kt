// Stands in for com.google.firebase.firestore.DocumentReference, on the in-memory Database.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference("$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, Database.get(path)))

    /** Replaces the document with [data], a map of fields. */
    fun set(data: Any): Task<Void> = write(fields(data))

    /** Changes the given top-level fields of an existing document. */
    fun update(data: Map<String, Any?>): Task<Void> = synchronized(Database) {
        val current = Database.get(path)
            ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND))
        // A key such as "a.b" becomes one literal top-level field here, whereas Firestore's
        // update() treats dots as nested field paths.
        write(current + fields(data))
    }

    fun delete(): Task<Void> = write(null)

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        Database.watch({ Database.get(path) }) {
            @Suppress("UNCHECKED_CAST")
            listener.onEvent(DocumentSnapshot(id, it as Map<String, Any?>?), null)
        }

    private fun write(data: Map<String, Any?>?): Task<Void> {
        Database.commit(mapOf(path to data))
        return Tasks.forResult(null)
    }
}

@Suppress("UNCHECKED_CAST")
internal fun fields(data: Any) = Database.normalize(data as Map<String, Any?>) as Map<String, Any?>
