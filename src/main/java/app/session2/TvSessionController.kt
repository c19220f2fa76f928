/*
 * Drives a TV's managed-event lifecycle around one ManagedCache value that methods replace through
 * copy and usually follow with persistState. A connect attempt signs in, sends a heartbeat,
 * attaches Firestore listeners and starts a poll. Failures hand off to retryLoop, or, for an
 * identity mismatch, wipe the cache through reset. The epoch counter, bumped by stop and
 * reconnect, lets late sign-ins and queued listener work see that they are stale. Listener handles
 * live in eventListeners (the shown event) and sessionListeners (one per session), and detachAll
 * clears both together.
 */
package app.session2

import android.util.Log
import app.session.SignatureKeyTrimmer
import app.signature.Draft
import app.signature2.SignatureCodec
import app.signature2.SignatureEntity
import app.signature2.SignatureRepository
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.functions.FirebaseFunctionsException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import managed.ManagedStore
import state.RegistrationState

/**
 * The TV's side of managed events: connects with backoff, finds the events assigned to this TV, listens to the shown
 * event's config and draw documents and to each event's submissions, stores and acknowledges those, and keeps its
 * state in [store]. Listener work runs through [withCurrentEpoch], so nothing from before a stop or reset lands.
 *
 * Firestore paths besides managedSessions/{id}: the draw document managedSessions/{id}/display/current, the
 * submissions managedSessions/{id}/submissions where acked == false, acknowledged by the callable managedAck.
 */
class TvSessionController(
    val repository: ManagedBackend,
    val store: ManagedStore,
    val signatures: SignatureRepository,
    val scope: CoroutineScope,
    val registration: RegistrationState,
    /** The connection line; null hides it. */
    val onStatus: (String?) -> Any?,
    /** The lucky draw to show, or null. */
    val onStateChanged: (DrawDisplay?) -> Any?,
    /** A phone's signature was stored for the shown event: it flies onto the wall. */
    val onRemoteSigner: (String) -> Any?,
    /** The shown event's guest QR. */
    val onJoinConfig: (SessionConfig) -> Any?,
    /** The event to show, or null for the legacy wall. */
    val onConfigChanged: (SessionConfig?) -> Any?,
    /** The signatures of the session the wall shows. */
    val onSignatures: (String, List<SignatureEntity>) -> Any?,
    val onLoading: (Boolean) -> Any?,
    /** Re-renders the registration form with a message. */
    val onMessage: (String) -> Any?,
    /** No event is assigned: the TV shows its setup code. */
    val onIdle: () -> Any?,
) {
    /**
     * Serializes save, relisten and reconnect, which read and replace state or listeners; the
     * other methods do not take it.
     */
    val mutex = Mutex()
    /**
     * Bumped by stop and reconnect; connect and queued withCurrentEpoch work compare against it,
     * so a value captured before the bump marks that work as stale.
     */
    var epoch = 0L
    /**
     * Incremented on every listenEvent call, so each draw listener gets its own number alongside
     * the session id.
     */
    var sequence = 0L
    var state = ManagedCache()
    /**
     * flushPendingSession shows this event, then clears it together with syncPending; null means
     * nothing waits.
     */
    var pendingSessionId: String? = null
    var syncPending = false
    var loading = false
        /**
         * True only while reloadSignatures reads the store.
         */
        private set
    /**
     * Holds a fresh token object per attached submissions listener, handed to its
     * SignatureKeyTrimmer; detachAll drops them all.
     */
    val pendingSignatures = LinkedHashMap<String, Any?>()
    /**
     * At most one submissions listener per session id, kept in insertion order.
     */
    val sessionListeners = LinkedHashMap<String, Removable>()
    /**
     * Holds submissions being stored or acknowledged, keyed by (sessionId, submissionId); an entry
     * leaves only after managedAck returns, so a failed ack stays listed.
     */
    val inFlightAcks = LinkedHashMap<Pair<String, String>, ManagedSubmission>()
    private var connected = false
    private var idle = false
    private var eventListeners = emptyList<Removable>()
    private var retry: Job? = null
    private var poll: Job? = null

    /**
     * Null when no event is shown or when its config has not been cached yet.
     */
    fun currentSession(): SessionConfig? = state.activeSessionId?.let { state.configurations[it] }

    fun isConnected() = connected

    fun isManaged() = !state.legacySelected

    /**
     * Returns a snapshot copy, so callers can iterate while acks finish.
     */
    fun queuedUploads(): Collection<ManagedSubmission> = inFlightAcks.values.toList()

    fun isPending(task: ManagedSubmission) = Pair(task.sessionId, task.submissionId) in inFlightAcks

    /** This TV's closed events, kept for backups, newest first. */
    fun closedSessions(): List<SessionConfig> = state.configurations.values
        .filter { it.state == "closed" && SessionCallbacks(this, 0)(it) == true }
        .sortedByDescending { it.configVersion }

    /** Loads the saved state and listens again; [restorePersisted] shows the saved event at once. */
    suspend fun restore(restorePersisted: Boolean) {
        // A null load keeps the current state; relisten(true) then rebuilds every listener from
        // the restored cache.
        store.loadState()?.let { updateState(it) }
        relisten(true)
        // The saved event is announced only when asked and when the legacy wall is not selected;
        // restore never switches events itself.
        val shown = currentSession()?.takeIf { restorePersisted && isManaged() }
        if (shown != null) {
            onJoinConfig(shown)
            onConfigChanged(shown)
        }
        if (state.activeSessionId == null) showIdle()
        reloadSignatures()
    }

    fun stop() {
        // The epoch is bumped first, so any sign-in or queued listener work already under way
        // drops its result.
        epoch++
        connected = false
        idle = false
        retry?.cancel()
        poll?.cancel()
        detachAll()
    }

    /** The guest's answers for [session]; the pad is next. */
    fun register(session: SessionConfig, answers: Map<String, String>) {
        // Creates the guest's record on first use; schema records which form version the answers
        // fit.
        val guest = registration.states.getOrPut(session.id) { GuestState() }
        guest.answers = answers
        guest.registered = true
        guest.schema = session.schemaVersion
        registration.state = session
        onMessage("")
    }

    fun withCurrentEpoch(block: suspend () -> Unit) {
        // The epoch is read when the work is scheduled, not when it runs, so work queued before a
        // stop is recognised as stale.
        val current = epoch
        scope.launch { WithLockLambda(this@TvSessionController, current, block)() }
    }

    /** Runs [block]; an unreachable server marks the TV offline until the poll reconnects, other failures show. */
    suspend fun runGuarded(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the exception's cause is checked for UNAVAILABLE; any other failure is shown
            // through onStatus.
            if ((e.cause as? FirebaseFunctionsException)?.code == FirebaseFunctionsException.Code.UNAVAILABLE) reportOffline(e) else onError(e)
        }
    }

    suspend fun updateState(s: ManagedCache) {
        // Replaces the cache in memory only; callers persist it separately with persistState.
        state = s
    }

    suspend fun persistState() = store.save(state)

    fun onError(e: Throwable) {
        Log.w("AuroraWall", "Managed event sync failed", e)
        onStatus("Event sync failed: " + (e.message ?: e.javaClass.simpleName))
    }

    fun reportOffline(e: Exception) {
        Log.w("AuroraWall", "Event service unreachable", e)
        connected = false
        onStatus("Event service unreachable. Retrying\u2026")
    }

    /** Forgets this TV's events after a permanent failure and connects anew. */
    fun reset() {
        stop()
        // Only the legacy/managed choice survives; everything else takes ManagedCache's defaults.
        state = ManagedCache(legacySelected = state.legacySelected)
        scope.launch { persistState() }
        onConfigChanged(null)
        onStateChanged(null)
        showIdle()
        // Read after stop has bumped the epoch, so the new retry loop belongs to the fresh epoch.
        val current = epoch
        retry = scope.launch { retryLoop(current) }
    }

    /** Signs in, reports to the server (which also gives its clock) and looks for this TV's events. */
    suspend fun connect(epoch: Long) {
        // Waits at most 20 seconds for the sign-in.
        val uid = withTimeout(20_000L, AwaitSourceLambda(this))
        // A stop or reset during sign-in changed the epoch, so this attempt ends without touching
        // state.
        if (epoch != this.epoch) return
        val known = state.authUid
        // A cache bound to another uid counts as permanent; refreshSession answers
        // InvalidStateFailure with reset.
        if (known != null && known != uid) throw InvalidStateFailure("This TV signed in under another identity")
        if (known == null) updateState(state.copy(authUid = uid))
        val shown = state.activeSessionId
        // Reports the shown event and the config version applied to it, or 0 when none is
        // recorded.
        repository.heartbeat(shown, shown?.let { state.appliedVersions[it] } ?: 0L)
        connected = true
        onStatus(null)
        listenAll()
        // A poll that is already running is kept, so repeated connects do not start a second one.
        if (poll?.isActive != true) poll = scope.launch { PollLambda(this@TvSessionController)(this) }
        refreshSession()
    }

    /** Connects when offline; otherwise lists this TV's events, keeps the closed ones and shows a new open one. */
    suspend fun refreshSession() {
        // When offline, this call only tries to connect and then returns; listing waits for the
        // next call.
        if (!connected) {
            val current = epoch
            try {
                connectOnce(current)
            } catch (e: CancellationException) {
                throw e
            } catch (e: InvalidStateFailure) {
                reportOffline(e)
                reset()
            } catch (e: Exception) {
                reportOffline(e)
                if (retry?.isActive != true) retry = scope.launch { retryLoop(current) }
            }
            return
        }
        val uid = state.authUid ?: return
        val ids = repository.listSessionIds(uid)
        // Ids not seen before are remembered and persisted before their draws are synced, so each
        // is handed to DrawSyncLambda once.
        val fresh = ids.filterNot(state.discoveredSessionIds::contains)
        if (fresh.isNotEmpty()) {
            updateState(state.copy(discoveredSessionIds = state.discoveredSessionIds + fresh))
            persistState()
            scope.launch { DrawSyncLambda(LinkedHashSet(fresh), this@TvSessionController, uid).run() }
        }
        val shown = currentSession()
        // An open shown event stays; only a closed or absent one is replaced.
        if (shown != null && shown.state != "closed") return
        // Scans ids from last to first and stops at the first open session that SessionCallbacks
        // accepts; for example, ids [a, b, c] with c closed fetch c, then b, activate b and never
        // fetch a.
        val next = ids.asReversed().firstOrNull { id ->
            id != shown?.id && repository.fetchSession(id)?.let { it.state != "closed" && SessionCallbacks(this, 0)(it) == true } == true
        }
        // When nothing qualifies, a closed event that is still shown stays; idle is shown only
        // when there is no active id.
        if (next != null) activateSession(next) else if (state.activeSessionId == null) showIdle()
    }

    suspend fun flushPendingSession() {
        val id = pendingSessionId ?: return
        switchSession(id)
        // Cleared only after switchSession returns, so a failed switch leaves the id for the next
        // flush.
        pendingSessionId = null
        syncPending = false
    }

    /** Shows the event [key] (null: the legacy wall, keeping the event behind it). */
    suspend fun switchSession(key: String?) {
        // Null keeps the current event behind the legacy wall: with e1 active, switchSession(null)
        // leaves e1 active, sets legacySelected and keeps its draws and listeners.
        val value = key ?: state.activeSessionId
        val changed = value != state.activeSessionId
        // On a change the old event's draw displays are dropped, so none of them shows for the new
        // one.
        updateState(
            state.copy(
                activeSessionId = value,
                legacySelected = key == null,
                sessionIds = if (value == null) state.sessionIds else state.sessionIds + value,
                drawDisplays = if (changed) emptyMap() else state.drawDisplays,
            ),
        )
        persistState()
        if (value != null) {
            idle = false
            // Event listeners are rebuilt on a change or when none are attached; listenSubmissions
            // returns at once when already listening.
            if (changed || eventListeners.isEmpty()) listenEvent(value)
            listenSubmissions(value)
        }
        val shown = currentSession()?.takeIf { key != null }
        if (shown != null) onJoinConfig(shown)
        // A null key announces the legacy wall with onConfigChanged(null); a key whose config is
        // not cached announces nothing.
        if (shown != null || key == null) onConfigChanged(shown)
        // After a change this is always null, since drawDisplays was just cleared.
        onStateChanged(key?.let { state.drawDisplays[it] })
        reloadSignatures()
    }

    suspend fun applyConfiguration(config: SessionConfig) {
        val entry = state.configurations[config.id]
        // Writes and persists only when the config differs from the cached one, but announces it
        // on every call while managed.
        if (entry != config) {
            updateState(state.copy(configurations = state.configurations + (config.id to config)))
            persistState()
        }
        if (!isManaged()) return
        onJoinConfig(config)
        onConfigChanged(config)
        // The wall marks itself loading for a shown config until its signatures arrive.
        reloadSignatures()
    }

    /** Hands the shown session's stored signatures to the wall. */
    suspend fun reloadSignatures() {
        // The legacy wall and a TV with no active event both read the default-session key.
        val key = state.activeSessionId?.takeIf { isManaged() } ?: "default-session"
        val reader = onSignatures
        loading = true
        onLoading(true)
        try {
            reader(key, signatures.getBySession(key))
        } finally {
            loading = false
            onLoading(false)
        }
    }

    /** Stores a phone's submission once (it flies onto the wall when its event is shown) and acknowledges it. */
    suspend fun sendAck(task: ManagedSubmission) {
        val pending = Pair(task.sessionId, task.submissionId)
        // Recorded before any work, so isPending is true while storing and acknowledging.
        inFlightAcks[pending] = task
        // True when no stored signature has this id; a redelivered submission is then not inserted
        // again but is still acknowledged.
        val confirmed = signatures.getBySession(task.sessionId).none { it.id == task.submissionId }
        if (confirmed) {
            val draft = SignatureCodec.json.decodeFromString(Draft.serializer(), task.vectorDataJson)
            signatures.insert(
                SignatureCodec.createEntity(task.submissionId, draft, task.createdAt, null, task.bubblePhotoBase64)
                    .copy(sessionId = task.sessionId),
            )
            // Only a submission for the shown managed event refreshes the wall and flies in; the
            // others wait in storage.
            if (task.sessionId == state.activeSessionId && isManaged()) {
                reloadSignatures()
                onRemoteSigner(task.submissionId)
            }
        }
        repository.callManagedFunction("managedAck", mapOf("sessionId" to task.sessionId, "submissionId" to task.submissionId))
        // Skipped when managedAck throws, which leaves the entry pending.
        inFlightAcks.remove(pending)
    }

    /** Records that the wall shows [version] of [sessionId]'s config and tells the server. */
    suspend fun save(sessionId: String, version: Long) {
        mutex.withLock {
            // withLock is inline, so this return leaves save entirely and skips the heartbeat when
            // the config is missing or its version differs.
            val config = state.configurations[sessionId]?.takeIf { it.configVersion == version } ?: return
            updateState(
                state.copy(
                    appliedVersions = state.appliedVersions + (sessionId to version),
                    appliedConfigurations = state.appliedConfigurations + (sessionId to config),
                ),
            )
            persistState()
        }
        // Sent after the lock is released; a failure is reported, not thrown.
        runGuarded { repository.heartbeat(sessionId, version) }
    }

    /** Listens to the shown event and to every session still owing submissions ([force]: anew). */
    suspend fun relisten(force: Boolean) {
        mutex.withLock {
            if (force) detachAll()
            listenAll()
        }
    }

    /** Drops the listeners after a listener failure and connects again with backoff. */
    suspend fun reconnect() {
        val current = mutex.withLock {
            // The new epoch is taken under the lock, and the retry loop below runs with it.
            epoch++
            connected = false
            detachAll()
            epoch
        }
        retry?.cancel()
        retry = scope.launch { retryLoop(current) }
    }

    private fun showIdle() {
        // onIdle fires once per idle period; stop and showing an event reset the flag.
        if (idle) return
        idle = true
        onIdle()
    }

    private fun listenAll() {
        // Every known session gets a submissions listener, while event listeners are attached only
        // when none exist.
        val ids = state.sessionIds.toList()
        for (index in ids.indices) listenSubmissions(ids[index])
        state.activeSessionId?.let { if (eventListeners.isEmpty()) listenEvent(it) }
    }

    private fun listenEvent(id: String) {
        // Old handles are removed first, so at most one session listener and one draw listener
        // exist.
        eventListeners.forEach(Removable::remove)
        val session = repository.firestore.collection("managedSessions").document(id)
        val draw = SubmitAction(this, ++sequence, id)
        eventListeners = listOf(
            HandleRemovable(session.addSnapshotListener(ResultDispatcher(::onListenerError, repository, SessionCallbacks(this, 3), 0))),
            HandleRemovable(session.collection("display").document("current").addSnapshotListener(ResultDispatcher(::onListenerError, id, draw, 1))),
        )
    }

    private fun listenSubmissions(id: String) {
        if (id in sessionListeners) return
        val token = Any()
        pendingSignatures[id] = token
        val query = repository.firestore.collection("managedSessions").document(id).collection("submissions")
            .whereEqualTo("acked", false)
        sessionListeners[id] = HandleRemovable(
            query.addSnapshotListener(ResultDispatcher(::onListenerError, SignatureKeyTrimmer(this, id, token), id, 2)),
        )
    }

    private fun onListenerError(e: Throwable?) {
        // A Firestore error drops all listeners and reconnects in a new coroutine, since reconnect
        // suspends on the mutex; other errors are only shown, and null does nothing.
        if (e is FirebaseFirestoreException) scope.launch { reconnect() } else if (e != null) onError(e)
    }

    private fun detachAll() {
        eventListeners.forEach(Removable::remove)
        eventListeners = emptyList()
        sessionListeners.values.forEach(Removable::remove)
        sessionListeners.clear()
        pendingSignatures.clear()
    }
}
