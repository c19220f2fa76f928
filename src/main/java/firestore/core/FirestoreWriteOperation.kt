/*
 * A single class fills several callback roles, and each role reads the four untyped constructor
 * slots as different types. apply claims a session code inside a Firestore transaction. create
 * assembles an AppService from container lookups. accept hands the first TaskResult to a user task
 * and queues the later ones. get writes a mutation batch to local storage and returns the
 * resulting views. then turns a finished context task into a callable-function request. Each
 * instance serves one role, so its slots must hold that role's types or the casts throw
 * ClassCastException.
 */
package firestore.core

import android.database.sqlite.SQLiteStatement

import async.ValueConsumer
import async.ValueSupplier
import async.WorkQueue
import base.App
import com.google.firebase.Timestamp
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import components.Container
import components.Record
import convert.DataConverter
import com.google.firebase.firestore.DocumentReference
import docs.WriteOptions
import factory.ComponentFactory
import factory.QualifiedKey
import functions.CallContext
import functions.CallOptions
import functions.FunctionsClient
import local.IndexManager
import local.LocalStore
import local.LocalWriteResult
import local.OverlayedDocument
import local.SqliteStore
import model.DocKey
import model.MutableDoc
import model.ObjectData
import model.Version
import mutation.FieldMask
import mutation.FieldTransform
import mutation.Mutation
import mutation.MutationBatch
import mutation.PatchMutation
import mutation.Precondition
import mutation.SetMutation
import platform.PlatformService
import protos.BatchProto
import result.TaskResult
import service.AppService
import remote.RemoteSession as Session
import remote.SessionCodeTakenException as SessionException
import support.Helpers
import tasks.TaskRunnable
import com.google.firebase.firestore.Transaction

import java.net.MalformedURLException
import java.net.URL
import java.util.Collections
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class FirestoreWriteOperation(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : ValueConsumer<Any?>, ValueSupplier<Any?>, Continuation<Any?, Any?>, ComponentFactory<Any?>, Transaction.Function<Any?> {

    /**
     * The transaction may re-run this function if it conflicts, so the work here stays inside the
     * transaction: one read, then either a throw or a set. Throwing aborts the transaction and
     * passes the exception to the caller.
     */
    @Throws(SessionException::class)
    override fun apply(transaction: Transaction): Any? {
        val docRef = first as DocumentReference
        val doc = transaction.get(docRef)

        // An existing document means the code is taken by another session.
        if (doc.exists()) {
            // The code string in second is used only for the error message.
            val code = second as String
            throw SessionException("Session code is already in use: $code")
        }

        val session = fourth as Session
        // The session's time fields are epoch milliseconds; they are wrapped in Date and then in
        // Timestamp to become Firestore timestamps.
        val sessionData = mapOf(
            "status" to "open",
            "wallDeviceId" to session.wallDeviceId,
            "createdAt" to Timestamp(Date(session.createdAt)),
            "expiresAt" to Timestamp(Date(session.expiresAt)),
            "updatedAt" to Timestamp(Date(session.updatedAt)),
            "joinPayload" to session.joinPayload
        )

        // The read above found no document, so this set creates it. If another writer creates it
        // first, the transaction retries and the existence check throws.
        transaction.set(docRef, sessionData)

        // The returned session becomes the transaction's result.
        return session
    }

    override fun create(container: Container): Any? {
        val app = container.get(App::class.java) as App?
        val provider = container.getProvider(PlatformService::class.java)
        // Every slot here is a qualifier key, and lookups may give null. The first three executors
        // and the scheduled service go to AppService in slot order, so reordering the slots
        // changes which executor fills which role.
        val executor = container.getQualified(first as QualifiedKey<*>) as Executor?
        val executor1 = container.getQualified(second as QualifiedKey<*>) as Executor?
        val executor2 = container.getQualified(third as QualifiedKey<*>) as Executor?
        val service = container.getQualified(fourth as QualifiedKey<*>) as ScheduledExecutorService?
        return AppService(provider, executor, executor1, executor2, service, app)
    }

    override fun accept(value: Any?) {
        val result = value as TaskResult
        val client = first as FirestoreClient
        // Only the first result completes the user task; later ones go to the queue.
        if ((second as AtomicBoolean).compareAndSet(false, true)) {
            val completion = third as TaskCompletionSource<Any?>
            Helpers.hardAssert(!completion.task.isComplete, "Already fulfilled first user task")
            completion.setResult(result)
            return
        }
        // Later results are wrapped together with the client and run on the work queue instead of
        // the already completed task.
        val runnable = TaskRunnable(3, client, result)
        (fourth as WorkQueue).enqueue(runnable)
    }

    override fun get(): Any? {
        val localStore = first as LocalStore
        val keys = second as HashSet<*>
        // The second slot must hold every key touched by the mutations; otherwise a views lookup
        // below returns null and the cast fails.
        val documents = localStore.remoteDocuments.getAll(keys)
        // Keys whose documents do not exist yet.
        val missing = HashSet<DocKey>()
        for (entry in documents.entries) {
            if (!(entry.value as MutableDoc).isFound()) {
                missing.add(entry.key as DocKey)
            }
        }
        val documentsView = localStore.documentsView
        val overlays = HashMap<Any?, Any?>()
        // Overlays already saved for these keys are loaded first, so the computed views show
        // earlier pending writes.
        documentsView.populateOverlays(overlays, documents.keys)
        val views = documentsView.computeViews(documents, overlays, HashSet<Any?>())

        val baseMutations = ArrayList<Any?>()
        val mutations = third as List<Mutation>
        for (mutation in mutations) {
            val document = (views[mutation.key] as OverlayedDocument).document
            var baseValue: ObjectData? = null
            // Only transforms whose baseValue returns non-null are recorded. For example, if two
            // transforms give one non-null value, the patch holds one field.
            for (transform in mutation.fieldTransforms as List<FieldTransform>) {
                val fieldPath = transform.fieldPath
                val current = document.data.get(fieldPath)
                val transformed = transform.operation.baseValue(current)
                if (transformed != null) {
                    if (baseValue == null) {
                        baseValue = ObjectData()
                    }
                    baseValue.set(transform.fieldPath, transformed)
                }
            }
            if (baseValue != null) {
                // The mask lists exactly the fields set in baseValue, so the patch touches nothing
                // else.
                val mask = ObjectData.fieldMaskOf(baseValue.buildValue().mapValue())
                val precondition = Precondition(null, true)
                val key = mutation.key
                // A patch is added only for mutations with at least one base value; the others add
                // nothing to baseMutations.
                baseMutations.add(PatchMutation(key, baseValue, mask, precondition))
            }
        }

        val queue = localStore.mutationQueue
        val localWriteTime = fourth as Timestamp
        // Batch ids come from the queue counter: if it reads 7, this batch is 7 and the counter
        // becomes 8.
        val batchId = queue.counter
        queue.counter = batchId + 1
        val batch = MutationBatch(batchId, localWriteTime, baseMutations, mutations)

        // Encode the batch and store it.
        val converter = queue.secondary as DataConverter
        val builder = BatchProto.newBuilder()
        builder.d()
        BatchProto.setBatchId(builder.b as BatchProto, batch.batchId)
        val serializer = converter.serializer as Serializer
        val timestamp = Serializer.encodeTimestamp(batch.localWriteTime)
        builder.d()
        BatchProto.setLocalWriteTime(builder.b as BatchProto, timestamp)
        val batchMutations = batch.mutations
        val size = batchMutations.size
        var index = 0
        while (index < size) {
            val item = batchMutations[index]
            index++
            val write = serializer.encodeMutation(item as Mutation)
            builder.d()
            BatchProto.addWrite(builder.b as BatchProto, write)
        }
        // Base writes are encoded after the user writes, in separate repeated fields of the
        // message.
        for (baseMutation in batch.baseMutations as List<Mutation>) {
            val write = serializer.encodeMutation(baseMutation)
            builder.d()
            BatchProto.addBaseWrite(builder.b as BatchProto, write)
        }
        val args = arrayOfNulls<Any>(3)
        val message = builder.b() as BatchProto
        val bytes = message.d()
        val uid = queue.extra as String
        // The array order matches the INSERT placeholders: uid, batch_id, then the encoded bytes.
        args[0] = uid
        args[1] = batchId
        args[2] = bytes
        val store = queue.primary as SqliteStore
        store.execute("INSERT INTO mutations (uid, batch_id, mutations) VALUES (?, ?, ?)", args)

        val seen = HashSet<Any?>()
        // The statement is compiled once and reused for every key in the loop.
        val statement: SQLiteStatement = store.db.compileStatement("INSERT INTO document_mutations (uid, path, batch_id) VALUES (?, ?, ?)")
        for (mutation in mutations) {
            val key = mutation.key
            // This writes one row per distinct key per batch. For example, three mutations on two
            // documents give two rows.
            if (!seen.add(key)) {
                continue
            }
            val rowArgs = arrayOf<Any?>(uid, Helpers.encodePath(key.path), batchId)
            // Bindings are cleared before each reuse so that values from the previous key cannot
            // carry over.
            statement.clearBindings()
            SqliteStore.bindArgs(statement, rowArgs)
            statement.executeUpdateDelete()
            val collectionPath = key.collectionPath()
            (queue.handler as IndexManager).addCollectionParent(collectionPath)
        }

        val batchOverlays = HashMap<Any?, Any?>()
        for (key in batch.keys() as Set<DocKey>) {
            val document = (views[key] as OverlayedDocument).document
            // applyToLocalView changes the view's document in place and returns the field mask it
            // builds.
            var mask: FieldMask? = batch.applyToLocalView(document, (views[key] as OverlayedDocument).mask)
            // For keys missing from the remote cache, the mask is dropped, so overlayFor gets null
            // in place of the mask.
            if (missing.contains(key)) {
                mask = null
            }
            val overlay = Mutation.overlayFor(document, mask)
            // Keys for which overlayFor returns null get no saved overlay.
            if (overlay != null) {
                batchOverlays[key] = overlay
            }
            // A document that still does not exist after the batch is applied has its read time
            // set to Version.NONE.
            if (!document.isFound()) {
                document.setReadTime(Version.NONE)
            }
        }
        val overlayCache = localStore.overlayCache
        val id = batch.batchId
        // The overlays are stored under the batch id, which LocalWriteResult also returns together
        // with the updated views.
        overlayCache.saveOverlays(id, batchOverlays)
        return LocalWriteResult.of(id, views)
    }

    override fun then(task: Task<Any?>): Any? {
        // On failure, the original exception is passed on as a failed task and no request is made.
        if (!task.isSuccessful) {
            val exception = task.exception!!
            return Tasks.forException<Any?>(exception)
        }
        val context = task.result as CallContext?
        val args = arrayOfNulls<Any>(3)
        val functions = first as FunctionsClient
        val functionName = second as String
        val urlFormat = functions.urlFormat
        args[0] = functions.project
        args[1] = functions.region
        args[2] = functionName
        // The format string gets three arguments in this order: project, region, function name.
        val defaultUrl = String.format(urlFormat, *args)
        val origin = functions.origin
        // If origin is set, it overrides the format. For example, origin "o" and name "f" give
        // "o/f".
        val urlString = if (origin != null) "$origin/$functionName" else defaultUrl
        val url: URL
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
            // A malformed URL is rethrown as an unchecked IllegalStateException, because then
            // cannot throw checked exceptions.
            throw IllegalStateException(e)
        }
        val options = fourth as CallOptions?
        return functions.call(url, third as Map<*, *>?, context, options)
    }
}
