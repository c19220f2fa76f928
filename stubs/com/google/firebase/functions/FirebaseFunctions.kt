// Stands in for Cloud Functions for Firebase: the app's callables run in this process, doing the server's work.
//
// Paths and callables (the code names only managedSessions/{id}, managedDevices/{uid}/sessions/{id},
// managedBackgroundAssets/{id}/{assetId}.webp and the first three callables; the rest is chosen here):
// - managedPairingBegin {} -> {token, expiresAt}: managedPairingTokens/{token} = {deviceUid, expiresAt}, valid 10 min.
//   The event console claims a TV by reading that document and writing managedDevices/{deviceUid}/sessions/{id}
//   and managedSessions/{id} (deviceUid = that uid).
// - managedDeviceHeartbeat {sessionId, configVersionApplied, capabilities, appVersionCode} -> {serverNowMs}:
//   managedDevices/{uid} = {lastSeenMs, sessionId, configVersionApplied, appVersionCode}.
// - managedSubmit {sessionId, submissionId, schemaVersion, answers, vectorDataJson[, bubblePhotoBase64]}
//   -> {submissionId, committedAt}: managedSessions/{id}/submissions/{submissionId} =
//   {vectorDataJson, answers, schemaVersion, bubblePhotoBase64, createdAt: Timestamp, acked: false}; refused while
//   the event is missing or not "active", or its schemaVersion differs. Phones call it as the TV does.
// - managedAck {sessionId, submissionId} -> {submissionId}: sets acked = true, so the document leaves the TV's
//   query managedSessions/{id}/submissions where acked == false.
// - The lucky draw document is managedSessions/{id}/display/current, written by the event console.
// - Remote signing (no callable): remoteSessions/{codeHash}, phones' requests in remoteSessions/{codeHash}/requests/{id}.
// Failures are FirebaseFunctionsException with details {reason: text for the user}; while FirebaseFirestore's
// disableNetwork() holds, every call fails as UNAVAILABLE (the server is unreachable).
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.Database
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctionsException.Code
import java.util.Date
import java.util.UUID

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        /** Every region reaches the same in-process server. */
        @JvmStatic
        fun getInstance(regionOrCustomDomain: String) = instance
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> = try {
        if (!Database.online) throw FirebaseFunctionsException("Server unreachable", Code.UNAVAILABLE, null)
        // Non-map data is sent as an empty map here; the library passes any encodable value to the
        // function.
        Tasks.forResult(HttpsCallableResult(Server.call(name, data as? Map<*, *> ?: emptyMap<Any, Any>())))
    } catch (e: FirebaseFunctionsException) {
        Tasks.forException(e)
    }
}

class HttpsCallableResult internal constructor(val data: Any?)

class FirebaseFunctionsException(message: String, val code: Code, val details: Any?) : Exception(message) {
    /**
     * Only five codes here; the library's Code enum has the whole gRPC status set.
     */
    enum class Code { INVALID_ARGUMENT, NOT_FOUND, FAILED_PRECONDITION, UNAUTHENTICATED, UNAVAILABLE }
}

private object Server {
    private const val PAIRING_TTL_MS = 10 * 60_000L
    private val db get() = FirebaseFirestore.getInstance()

    fun call(name: String, data: Map<*, *>): Map<String, Any?> = when (name) {
        "managedPairingBegin" -> {
            val token = UUID.randomUUID().toString().replace("-", "").take(16)
            val expiresAt = System.currentTimeMillis() + PAIRING_TTL_MS
            db.document("managedPairingTokens/$token").set(mapOf("deviceUid" to uid(), "expiresAt" to expiresAt))
            mapOf("token" to token, "expiresAt" to expiresAt)
        }
        "managedDeviceHeartbeat" -> {
            val now = System.currentTimeMillis()
            db.document("managedDevices/${uid()}").set(mapOf(
                "lastSeenMs" to now,
                "sessionId" to data["sessionId"],
                "configVersionApplied" to data["configVersionApplied"],
                "appVersionCode" to data["appVersionCode"],
            ))
            mapOf("serverNowMs" to now)
        }
        "managedSubmit" -> submit(id(data, "sessionId"), id(data, "submissionId"), data)
        "managedAck" -> {
            val doc = db.document("managedSessions/${id(data, "sessionId")}/submissions/${id(data, "submissionId")}")
            if (doc.get().result.exists()) doc.update(mapOf("acked" to true))
            mapOf("submissionId" to data["submissionId"])
        }
        else -> fail(Code.NOT_FOUND, "Unknown function $name")
    }

    private fun submit(sessionId: String, submissionId: String, data: Map<*, *>): Map<String, Any?> {
        val vectorDataJson = data["vectorDataJson"] as? String ?: fail(Code.INVALID_ARGUMENT, "The signature is missing")
        val session = db.document("managedSessions/$sessionId").get().result
        if (!session.exists()) fail(Code.NOT_FOUND, "This event does not exist")
        if (session.getString("state") != "active") fail(Code.FAILED_PRECONDITION, "This event is not taking signatures")
        if (session.getLong("schemaVersion") != (data["schemaVersion"] as? Number)?.toLong()) {
            fail(Code.FAILED_PRECONDITION, "The form has changed; please fill it in again")
        }
        val doc = db.document("managedSessions/$sessionId/submissions/$submissionId")
        // A retried submission keeps its first commit.
        val createdAt = doc.get().result.getTimestamp("createdAt") ?: Timestamp(Date()).also {
            doc.set(mapOf(
                "vectorDataJson" to vectorDataJson,
                "answers" to data["answers"],
                "schemaVersion" to data["schemaVersion"],
                "bubblePhotoBase64" to data["bubblePhotoBase64"],
                "createdAt" to it,
                "acked" to false,
            ))
        }
        return mapOf("submissionId" to submissionId, "committedAt" to createdAt.toDate().time)
    }

    private fun uid() = FirebaseAuth.getInstance().currentUser?.uid ?: fail(Code.UNAUTHENTICATED, "Not signed in")

    private fun id(data: Map<*, *>, key: String) =
        (data[key] as? String)?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{1,128}")) } ?: fail(Code.INVALID_ARGUMENT, "Invalid $key")

    private fun fail(code: Code, reason: String): Nothing = throw FirebaseFunctionsException(reason, code, mapOf("reason" to reason))
}
