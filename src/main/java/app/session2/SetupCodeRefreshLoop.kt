package app.session2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive

/** Shows the setup URL for the current setup code and fetches a new code once it expires. */
internal suspend fun CoroutineScope.setupCodeRefreshLoop(owner: ManagedControls) {
    while (isActive) {
        try {
            val token = owner.backend.requestPairingToken()
            // Drop a code that arrives after this scope was cancelled.
            ensureActive()
            // A code that has already expired by the local clock is not shown, and a new one is
            // fetched after a second.
            if (token.expiresAt <= owner.clock()) {
                delay(1_000)
                continue
            }
            owner.onSetupUrl("https://app.vendor.example/sign#setup=" + token.code, token.expiresAt)
            // Wait until the code expires (at least one millisecond), then fetch a new one.
            val remaining = token.expiresAt - owner.clock()
            delay(if (remaining < 1) 1 else remaining)
            owner.log("Refreshing setup code…")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other failure shows the offline message and retries after ten seconds.
            owner.log("Connect to the internet to set up this wall")
            delay(10_000)
        }
    }
}
