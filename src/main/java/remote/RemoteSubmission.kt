/*
 * Fixes the order of the steps for an accepted request; a save that throws ends the call before
 * placing or acknowledging.
 */
package remote

/** The steps of an accepted remote request. */
object RemoteSubmission {
    /**
     * Saves the signature, places it on the wall only while the session is still current, then
     * acknowledges it to the phone (it is saved either way).
     */
    suspend fun submit(
        save: suspend () -> Unit,
        isCurrent: () -> Boolean,
        place: () -> Unit,
        ack: suspend () -> Unit,
    ) {
        save()
        if (isCurrent()) place()
        ack()
    }
}
