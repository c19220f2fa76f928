/*
 * Wraps Firebase Auth, Cloud Functions, Firestore and Storage for the managed mode. Most calls go
 * through callManagedFunction, which awaits the callable and turns function errors into
 * ManagedRequestException. The typed methods then cast fields out of the returned map and throw on
 * missing or mistyped values. heartbeat also keeps a server clock estimate in two public fields,
 * and it writes both together only after a short round trip.
 */
package app.session2

import android.os.SystemClock
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.storage.FirebaseStorage
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Managed-mode backend: Cloud Functions calls, Firestore reads, background asset downloads
 * and the server clock estimate taken from heartbeats.
 */
class ManagedBackend {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    val functions: FirebaseFunctions = FirebaseFunctions.getInstance("asia-southeast1")
    val storage: FirebaseStorage = FirebaseStorage.getInstance()

    /** Estimated server time (ms) at the moment [offsetSampledAtMs] (elapsedRealtime) was taken. */
    var serverTimeOffsetMs: Long? = null
    var offsetSampledAtMs: Long = 0L

    suspend fun downloadBackgroundAsset(configId: String, assetId: String): ByteArray {
        // Both ids must be 1 to 128 letters, digits, underscores or hyphens, so neither can add a
        // slash or an extra path segment. getBytes caps the download at 10 MiB.
        require(configId.matches(Regex("[A-Za-z0-9_-]{1,128}")))
        require(assetId.matches(Regex("[A-Za-z0-9_-]{1,128}")))
        return storage.reference.child("managedBackgroundAssets/$configId/$assetId.webp")
            .getBytes(10 * 1024 * 1024).managedAwait()
    }

    /** Calls a managed Cloud Function; function errors are rethrown with the server's "reason", if any. */
    suspend fun callManagedFunction(name: String, data: Map<String, Any?>): Map<*, *> {
        try {
            val result = functions.getHttpsCallable(name).call(data).managedAwait()
            // A result whose data isn't a map fails this cast with a ClassCastException, which the
            // catch below does not handle.
            return result.data as Map<*, *>
        } catch (e: FirebaseFunctionsException) {
            // The reason is null when details aren't a map or hold no string under "reason". It is
            // passed on together with the original exception.
            val reason = (e.details as? Map<*, *>)?.get("reason") as? String
            throw ManagedRequestException(reason, e)
        }
    }

    /** Returns the current user's uid, signing in anonymously first when nobody is signed in. */
    suspend fun ensureSignedIn(): String {
        auth.currentUser?.uid?.let { return it }
        val result = auth.signInAnonymously().managedAwait()
        // checkNotNull throws IllegalStateException if the sign-in result carries no user.
        return checkNotNull(result.user).uid
    }

    suspend fun heartbeat(sessionId: String?, configVersionApplied: Long) {
        // Elapsed realtime is unaffected by wall-clock changes, so the round trip is measured on a
        // steady clock.
        val t0 = SystemClock.elapsedRealtime()
        val resp = callManagedFunction("managedDeviceHeartbeat", mapOf(
            "sessionId" to sessionId,
            "configVersionApplied" to configVersionApplied,
            "capabilities" to mapOf("luckyDraw" to 1),
            "appVersionCode" to 8,
        ))
        val now = SystemClock.elapsedRealtime()
        val roundTrip = now - t0
        // only trust the server time when the round trip was short
        if (roundTrip <= 5_000L && resp["serverNowMs"] is Number) {
            val serverNow = (resp["serverNowMs"] as Number).toLong()
            // For example, a serverNowMs of 1,000,000 and an 800 ms round trip store 1,000,400,
            // which assumes the server read its clock halfway through the trip. The value is
            // pinned to the current elapsedRealtime.
            serverTimeOffsetMs = serverNow + roundTrip / 2
            offsetSampledAtMs = now
        }
    }

    suspend fun requestPairingToken(): PairingToken {
        // The token names this TV's uid, so the TV signs in first.
        ensureSignedIn()
        val data = callManagedFunction("managedPairingBegin", emptyMap())
        // A missing or mistyped token or expiresAt makes these casts throw.
        val token = data["token"] as String
        val expiresAt = (data["expiresAt"] as Number).toLong()
        return PairingToken(token, expiresAt)
    }

    suspend fun submitAnswers(input: ManagedSubmitInput): ManagedReceipt {
        val data = callManagedFunction("managedSubmit", mapOf(
            "sessionId" to input.sessionId,
            "submissionId" to input.submissionId,
            "schemaVersion" to input.schemaVersion,
            "answers" to input.answers,
            "vectorDataJson" to input.vectorDataJson,
        ))
        // The receipt takes submissionId and committedAt from the server reply, not from the
        // input.
        return ManagedReceipt(data["submissionId"] as String, (data["committedAt"] as Number).toLong())
    }

    /** null when the session document doesn't exist. */
    suspend fun fetchSession(sessionId: String): SessionConfig? {
        val snap = firestore.collection("managedSessions").document(sessionId).get().managedAwait()
        return if (snap.exists()) parseConfig(snap) else null
    }

    suspend fun listSessionIds(staffId: String): List<String> {
        val out = mutableListOf<String>()
        var cursor: String? = null
        do {
            val q = firestore.collection("managedDevices").document(staffId).collection("sessions")
                .orderBy(FieldPath.documentId()).limit(100)
            // The first page starts at the beginning, and each later page starts after the last id
            // seen.
            val page = (cursor?.let { q.startAfter(it) } ?: q).get().managedAwait()
            page.documents.forEach { out += it.id }
            cursor = page.documents.lastOrNull()?.id
        } while (page.size() == 100)
        return out
    }

    companion object {
        fun parseConfig(snap: DocumentSnapshot): SessionConfig {
            // org.json turns Firestore's map into JSON text for kotlinx.serialization to decode. A
            // document with no data fails checkNotNull.
            val parsed = Json.decodeFromString(SessionConfig.serializer(), JSONObject(checkNotNull(snap.data)).toString())
            // Throws IllegalArgumentException when the embedded id disagrees with the document id.
            require(parsed.id == snap.id) { "Configuration ID differs from its document ID" }
            return parsed
        }
    }
}
