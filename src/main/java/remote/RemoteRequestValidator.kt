/*
 * Turns a request into a RequestDecision in a fixed order: the duplicate check comes first, so a
 * handled request is never decoded, then the decode and the blank test.
 */
package remote

import app.signature.Draft
import kotlinx.serialization.json.Json

/** Decides on a phone's request before anything is saved. */
class RemoteRequestValidator {
    /**
     * Unknown keys from the phone are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A request already handled in this session is ignored; one whose drawing does not decode or
     * is blank is rejected.
     */
    fun validate(request: RemoteRequest, alreadyHandled: Boolean): RequestDecision {
        if (alreadyHandled) return RequestDecision.Ignored
        val draft = runCatching { json.decodeFromString(Draft.serializer(), request.vectorDataJson) }.getOrNull()
        return if (draft == null || draft.isBlank()) RequestDecision.Rejected else RequestDecision.Accepted(draft)
    }
}
