// Stands in for Cloud Firestore's client: one in-memory database that every client in this process shares.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.util.TreeMap

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    fun document(documentPath: String) = DocumentReference(documentPath)

    /** Runs [updateFunction] alone against the database; its writes land together when it returns. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> =
        synchronized(Database) {
            try {
                val transaction = Transaction()
                // Runs once on the caller's thread under the database lock; Firestore runs it in
                // the background and retries it on contention.
                val result = updateFunction.apply(transaction)
                Database.commit(transaction.writes)
                Tasks.forResult(result)
            } catch (e: Exception) {
                Tasks.forException(e)
            }
        }

    /** Cuts this process off the server: callable functions fail as unavailable until [enableNetwork]. */
    fun disableNetwork(): Task<Void> {
        // Only callable functions notice this; Firestore would instead serve reads from cache and
        // queue writes, while here they go on as before.
        Database.online = false
        return Tasks.forResult(null)
    }

    fun enableNetwork(): Task<Void> {
        Database.online = true
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Documents by full path; snapshot listeners are called back on the main looper when their result changes. */
internal object Database {
    @Volatile
    var online = true
    private val docs = TreeMap<String, Map<String, Any?>>()
    private val watches = LinkedHashSet<Watch>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    private class Watch(val result: () -> Any?, val deliver: (Any?) -> Unit) : ListenerRegistration {
        var last: Any? = this // itself until the first delivery, so that one always goes out

        override fun remove() {
            synchronized(Database) { watches.remove(this) }
        }
    }

    @Synchronized
    fun get(path: String): Map<String, Any?>? = docs[path]

    /** The documents directly in [collectionPath], by id. */
    @Synchronized
    fun children(collectionPath: String): List<Pair<String, Map<String, Any?>>> =
        docs.subMap("$collectionPath/", "$collectionPath/\uffff").entries
            .filter { it.key.indexOf('/', collectionPath.length + 1) < 0 }
            .map { it.key.substringAfterLast('/') to it.value }

    /** Applies the writes (null deletes) and tells every listener whose result changed. */
    @Synchronized
    fun commit(writes: Map<String, Map<String, Any?>?>) {
        writes.forEach { (path, data) -> if (data == null) docs.remove(path) else docs[path] = data }
        watches.forEach(::check)
    }

    @Synchronized
    fun watch(result: () -> Any?, deliver: (Any?) -> Unit): ListenerRegistration =
        Watch(result, deliver).also { watches += it; check(it) }

    private fun check(watch: Watch) {
        val now = watch.result()
        if (now == watch.last) return
        watch.last = now
        main.post { if (synchronized(this) { watch in watches }) watch.deliver(now) }
    }

    /** Stores values as Firestore returns them: whole numbers as Long, fractions as Double. */
    fun normalize(value: Any?): Any? = when (value) {
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is Map<*, *> -> value.entries.associate { (k, v) -> k as String to normalize(v) }
        is Collection<*> -> value.map(::normalize)
        is Array<*> -> value.map(::normalize)
        else -> value
    }

    /** Orders field values as queries do: numbers by value, then each type by its own order. */
    fun compare(a: Any?, b: Any?): Int = when {
        // Mixed types reach compareValues below; Firestore ranks them by type first: null,
        // booleans, numbers, timestamps, strings and so on.
        a is Long && b is Long -> a.compareTo(b)
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is Timestamp && b is Timestamp -> a.compareTo(b)
        else -> @Suppress("UNCHECKED_CAST") compareValues(a as Comparable<Any>?, b as Comparable<Any>?)
    }
}
