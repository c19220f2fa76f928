/*
 * Handles Firestore snapshot events for four listener kinds, each reading its three captured
 * values by position with different types. Kinds 0 to 2 turn a snapshot into a parsed config, a
 * validated draw display or a submission batch, and send listener errors or parsing failures to
 * the callback in first. The last kind watches a client's session document. It fails the client's
 * executor on errors, on a missing or closed session and on expiry, and otherwise schedules the
 * expiry failure and enqueues the collected callbacks.
 */
package app.session2

import app.config.PendingBatch
import app.data.parseSession
import app.session.SessionStatus
import app.session2.PendingBatch as SubmissionBatch
import app.session2.SubmitAction as VectorBatchCallback
import remote.RemoteSessionUnavailableException
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.serialization.json.Json
import org.json.JSONObject
import rpc.client.GmsRpcClient

/** Snapshot listener whose handling and captured values are selected by [kind]. */
internal class ResultDispatcher(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : EventListener<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun onEvent(value: Any?, error: FirebaseFirestoreException?) {
        // The kind fixes how every captured value is cast, so the capture order must match the
        // kind or a ClassCastException is thrown.
        when (kind) {
            0 -> {
                val tv = second as ManagedBackend
                val snap = value as DocumentSnapshot?
                val onConfig = third as SessionCallbacks
                val onErr = first as (Throwable?) -> Unit
                when {
                    error != null -> onErr(error)
                    // A null or nonexistent document produces no callback at all.
                    snap == null || !snap.exists() -> Unit
                    else -> runCatching { ManagedBackend.parseConfig(snap) }.onSuccess { onConfig(it) }.onFailure(onErr)
                }
            }
            1 -> {
                val sessionId = second as String
                val onVectors = third as VectorBatchCallback
                val snap = value as DocumentSnapshot?
                val onErr = first as (Throwable?) -> Unit
                when {
                    error != null -> onErr(error)
                    snap == null -> Unit
                    else -> runCatching {
                        val data = snap.data
                        // Missing document data leaves displayData null, which passes validation
                        // and reaches the callback as null; otherwise the field map is
                        // re-serialized to JSON and decoded, ignoring unknown keys.
                        val displayData = data?.let { raw ->
                            Json { ignoreUnknownKeys = true }.decodeFromString(
                                DrawDisplay.serializer(),
                                JSONObject(raw).toString(),
                            )
                        }
                        // Rejects a display for another session, a negative revision, an unknown
                        // mode, more than 60 roster entries or more than 20 winners, and the
                        // IllegalArgumentException goes to onErr; a null receipt counts as zero
                        // winners.
                        require(
                            displayData == null || (
                                displayData.sessionId == sessionId &&
                                    displayData.revision >= 0L &&
                                    displayData.mode in setOf("wall", "luckyDraw") &&
                                    displayData.roster.size <= 60 &&
                                    (displayData.receipt?.winners?.size ?: 0) <= 20
                                ),
                        )
                        onVectors(displayData)
                    }.onFailure(onErr)
                }
            }
            2 -> {
                val sessionId = third as String
                val onSnapshot = second as (SubmissionBatch) -> Unit
                val snap = value as QuerySnapshot?
                val onErr = first as (Throwable?) -> Unit
                when {
                    error != null -> onErr(error)
                    snap == null -> Unit
                    else -> runCatching {
                        // One document lacking vectorDataJson or createdAt throws, so the whole
                        // batch goes to onErr rather than skipping that item.
                        val items = snap.documents.map { doc ->
                            ManagedSubmission(
                                sessionId = sessionId,
                                submissionId = doc.id,
                                vectorDataJson = checkNotNull(doc.getString("vectorDataJson")),
                                createdAt = checkNotNull(doc.getTimestamp("createdAt")).toDate().time,
                                bubblePhotoBase64 = doc.get("bubblePhotoBase64") as? String,
                            )
                        }
                        val meta = snap.metadata
                        // True only when there are no pending local writes and the data did not
                        // come from cache; a local write still in flight gives false.
                        SubmissionBatch(ArrayList(items), !meta.hasPendingWrites() && !meta.isFromCache)
                    }.onSuccess { onSnapshot(it) }.onFailure(onErr)
                }
            }
            else -> {
                val client = first as GmsRpcClient
                val hub = client.executor as PendingBatch
                val uid = second as String
                val clock = third as () -> Long
                val doc = value as DocumentSnapshot?
                if (error != null) {
                    hub.fail(error)
                } else {
                    val outcome = runCatching {
                        // A null snapshot, a missing document (reported with uid) or a parse
                        // failure fails the executor and ends handling.
                        val snap = checkNotNull(doc) { "Session listener returned no snapshot for $uid" }
                        if (!snap.exists()) throw RemoteSessionUnavailableException(uid, "missing")
                        parseSession(snap, uid) to clock()
                    }.getOrElse {
                        hub.fail(it)
                        return
                    }
                    val session = outcome.first
                    val localNow = outcome.second
                    when {
                        // Status is checked before expiry, so a session that is both closed and
                        // expired reports closed; with <=, expiresAt 5000 and localNow 5000
                        // already count as expired.
                        session.status != SessionStatus.OPEN -> hub.fail(RemoteSessionUnavailableException(client.sessionId, "closed"))
                        session.expiresAt <= localNow -> hub.fail(RemoteSessionUnavailableException(client.sessionId, "expired"))
                        else -> {
                            // The executor turns the absolute expiry into a delay with its own clock.
                            hub.schedule(session.expiresAt) {
                                hub.fail(RemoteSessionUnavailableException(client.sessionId, "expired"))
                            }
                            // versionChecker must be non-null; the session is stored and the
                            // records are collected under its lock, and the result is enqueued
                            // only after the lock is released.
                            val callbacks = synchronized(client.versionChecker!!) {
                                client.messenger = session
                                client.collectUniqueRecords()
                            }
                            hub.enqueue(callbacks, client.context)
                        }
                    }
                }
            }
        }
    }
}
