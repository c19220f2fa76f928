package state

import app.session2.GuestState
import app.session2.ManagedSubmitInput
import app.session2.SessionConfig
import app.session2.SignatureEncoder
import app.signature.Draft
import java.util.UUID

/** The guests' registration on this TV: one GuestState per event, and the event whose form is shown. */
class RegistrationState {
    val states = LinkedHashMap<String, GuestState>()
    var fallback = GuestState()
    var state: SessionConfig? = null

    /** The guest state of the event shown. */
    val value: GuestState get() = state?.let { states[it.id] } ?: fallback

    /** Builds the submission of the answers and [draft] and holds it as pending until the server answers. */
    fun prepare(draft: Draft): ManagedSubmitInput {
        val config = checkNotNull(state) { "No event is shown" }
        val guest = value
        val input = ManagedSubmitInput(
            config.id,
            UUID.randomUUID().toString(),
            config.schemaVersion,
            guest.answers,
            SignatureEncoder.encode(draft),
        )
        guest.pending = input
        return input
    }

    /** Starts over for the next guest: no answers, not registered, nothing pending. */
    fun clear() {
        val guest = value
        guest.answers = emptyMap()
        guest.registered = false
        guest.pending = null
    }
}
