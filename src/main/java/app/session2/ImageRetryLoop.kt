package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Loads the image background with exponential backoff until it succeeds or the active config changes.
 */
internal suspend fun CoroutineScope.imageRetryLoop(owner: ManagedControls, request: SessionConfig) {
    var delayMillis = owner.initialDelay
    while (isActive) {
        val source =
            owner.backgroundLoader.load(request.id, Background(kind = "image", assetId = request.logoAssetId))
        // A result for a replaced config is dropped, even a success.
        if (owner.lastConfig != request) return
        if (source.isSuccess) {
            owner.onLogoChanged(source.getOrThrow())
            return
        }
        delay(delayMillis)
        // Waits double up to maxDelay: with 500 and 4000, they run 500, 1000, 2000, 4000, 4000.
        delayMillis = (delayMillis * 2).coerceAtMost(owner.maxDelay)
    }
}
