// Stands in for Firestore's local store internals: documents, overlays, the mutation queue and SQLite persistence.
package local

class LocalStore(val remoteDocuments: RemoteDocuments, val documentsView: DocumentsView, val mutationQueue: MutationQueue, val overlayCache: OverlayCache) {
    class RemoteDocuments { fun getAll(keys: Iterable<*>): Map<Any?, Any?> = emptyMap() }
    class DocumentsView {
        fun populateOverlays(overlays: MutableMap<Any?, Any?>, keys: Set<*>) {}
        fun computeViews(documents: Map<*, *>, overlays: Map<*, *>, existence: Set<*>): Map<Any?, Any?> = emptyMap()
    }
    class MutationQueue(var counter: Int, val primary: Any?, val secondary: Any?, val extra: Any?, val handler: Any?)
    class OverlayCache { fun saveOverlays(batchId: Int, overlays: Map<*, *>) {} }
}
class IndexManager { fun addCollectionParent(path: Any?) {} }
class LocalWriteResult { companion object { fun of(batchId: Int, views: Map<*, *>) = LocalWriteResult() } }
class OverlayedDocument(val document: model.MutableDoc, val mask: mutation.FieldMask?)
class SqliteStore(val db: android.database.sqlite.SQLiteDatabase) {
    /**
     * This stub runs no SQL, unlike Firestore's SQLite persistence, which executes the statement
     * with its arguments.
     */
    fun execute(sql: String, args: Array<Any?>) {}
    companion object { fun bindArgs(statement: android.database.sqlite.SQLiteStatement, args: Array<Any?>) {} }
}
