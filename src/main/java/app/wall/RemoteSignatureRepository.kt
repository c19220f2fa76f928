/*
 * Reads and writes legacy remote-signing sessions in Firestore. The TV creates a session in a
 * transaction, updates request status and closes the session, while observeSession wires two
 * snapshot listeners into a GmsRpcClient. Session documents are found by hashing the join code, so
 * the plain code never serves as a document id. The network calls are suspend functions that await
 * the Firestore task and throw its failure.
 */
package app.wall

import app.config.PendingBatch
import app.session2.ResultDispatcher
import com.google.firebase.Timestamp
import java.util.Date
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import firestore.core.FirestoreWriteOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.tasks.await
import remote.RemoteRequest
import remote.RemoteSession
import rpc.client.GmsRpcClient

/**
 * Remote signing sessions of the legacy wall on the server. The Firestore layout:
 *
 * - `remoteSessions/{SignLinks.hash(code)}`: the session, created by the TV only if absent:
 *   `{status: "open" | "closed", wallDeviceId: the TV's uid, createdAt, expiresAt, updatedAt:
 *   Timestamp, joinPayload: the join link}`. It is open until closeSession or expiresAt.
 * - `remoteSessions/{hash}/requests/{id}`: a request, written by a phone that has the code:
 *   `{id, vectorDataJson: the drawing as Draft JSON, image?: base64, submittedAt: Timestamp}`.
 *   The TV then sets `status` to "acknowledged" (with `acknowledgedAt`) or "rejected".
 *
 * Every member but createSession names a session by its join code.
 */
class RemoteSignatureRepository(
    val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) {
    private val sessions get() = firestore.collection("remoteSessions")

    private fun session(code: String) = sessions.document(SignLinks.hash(code))

    private fun request(code: String, requestId: String) = session(code).collection("requests").document(requestId)

    /** Creates the open session of [code] for the signed-in TV; a taken code throws SessionCodeTakenException. */
    suspend fun createSession(code: String, codeHash: String, createdAt: Long, expiresAt: Long): RemoteSession {
        // Throws IllegalStateException before any write when no user is signed in; the uid becomes
        // the session's wallDeviceId.
        val uid = checkNotNull(auth.currentUser) { "Sign in before creating a remote session" }.uid
        val session = RemoteSession(code, uid, createdAt, expiresAt, createdAt, SignLinks.joinUrl(code))
        // The transaction result is cast back to RemoteSession; codeHash must equal
        // SignLinks.hash(code), since every other member finds the session by hashing the code.
        return firestore.runTransaction(FirestoreWriteOperation(sessions.document(codeHash), code, null, session))
            .await() as RemoteSession
    }

    suspend fun acknowledge(sessionId: String, request: RemoteRequest) {
        // acknowledgedAt comes from this device's clock, not from a server timestamp.
        request(sessionId, request.id).update(mapOf("status" to "acknowledged", "acknowledgedAt" to Timestamp(Date()))).await()
    }

    suspend fun updateStatus(sessionId: String, requestId: String, status: String) {
        // update, unlike set, fails when the request document does not exist.
        request(sessionId, requestId).update(mapOf("status" to status)).await()
    }

    suspend fun closeSession(sessionId: String) {
        // Only status and updatedAt change; the session's other fields are kept.
        session(sessionId).update(mapOf("status" to "closed", "updatedAt" to Timestamp(Date()))).await()
    }

    /**
     * Listens to the session of [sessionCode]: [onSession] gets it each time it is read open,
     * [onSubmission] each request once, [onError] the end of the session (missing, closed,
     * expired or a server error; then the listener stops). close() on the result stops it quietly.
     */
    fun observeSession(
        sessionCode: String,
        onSession: (RemoteSession) -> Unit,
        onSubmission: (RemoteRequest) -> Unit,
        onError: (Throwable) -> Unit,
    ): GmsRpcClient {
        // The client passes submissions and errors through untyped lambdas, which are cast back to
        // the typed callbacks here.
        val client = GmsRpcClient(sessionCode, scope, { onSubmission(it as RemoteRequest) }, { onError(it as Throwable) })
        // The executor's finished flag gates onSession, and its enqueue and fail carry the
        // requests.
        val hub = client.executor as PendingBatch
        val sessionEvents = ResultDispatcher(client, sessionCode, System::currentTimeMillis, 3)
        client.addListener(session(sessionCode).addSnapshotListener { snapshot, error ->
            sessionEvents.onEvent(snapshot, error)
            (client.messenger as RemoteSession?)?.takeIf { !hub.finished }?.let(onSession)
        })
        client.addListener(session(sessionCode).collection("requests").addSnapshotListener { snapshot, error ->
            if (error != null) return@addSnapshotListener hub.fail(error)
            // Requests reach onSubmission only once the session has been read open.
            val fresh = synchronized(client.versionChecker!!) {
                // Each snapshot passes the full list of request documents, not just the changes,
                // so the once-per-request rule rests on collectUniqueRecords.
                client.sender = snapshot!!.documents.map(::parseRequest)
                client.collectUniqueRecords()
            }
            hub.enqueue(fresh, client.context)
        })
        return client
    }

    /**
     * Missing fields get defaults: empty drawing JSON, no image, and submittedAt 0 when the
     * timestamp is absent.
     */
    private fun parseRequest(doc: DocumentSnapshot) = RemoteRequest(
        id = doc.id,
        vectorDataJson = doc.getString("vectorDataJson").orEmpty(),
        image = doc.getString("image"),
        submittedAt = doc.getTimestamp("submittedAt")?.toDate()?.time ?: 0L,
    )
}
