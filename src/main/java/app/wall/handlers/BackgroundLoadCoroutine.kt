package app.wall.handlers

import app.signature2.BackgroundPreview
import app.wall.data.WallSession
import app.session2.Background
import app.graphics.scene.DrawMode as WallLayout
import com.quatetix.wall.MainActivity
import kotlinx.coroutines.CoroutineScope

class BackgroundLoadCoroutine(
    val activity: MainActivity,
    val session: WallSession,
    val requestId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When there is no backgroundKey, the session id is used as the key.
        val loaded = activity.backgroundLoader.load(
            session.backgroundKey ?: session.id,
            session.background,
            false,
        )
        // The result is applied only if it answers the latest request and the default session is
        // still current.
        if (requestId == activity.backgroundRequestId && activity.currentSessionId == "default-session") {
            val remoteFailed = loaded.isFailure
            val preview = session.background?.let { background ->
                if (background.kind == "image" && remoteFailed) {
                    BackgroundPreview(
                        Background(
                            "solid",
                            background.color,
                            null,
                            background.fit,
                            background.opacity,
                        ),
                        "Background image unavailable. This backup contains a reference only; use the saved solid colour as fallback.",
                    )
                } else {
                    BackgroundPreview(background, null)
                }
            } ?: BackgroundPreview(null, null)
            val wallView = activity.showcaseWallView
            val targetBitmap = loaded.getOrNull()
            wallView.backgroundSpec = preview.background
            // If the load failed, this is null.
            wallView.backgroundBitmap = targetBitmap
            wallView.invalidate()
            activity.applyLayout(
                WallLayout.fromKey(session.layoutId) ?: WallLayout.GRID
            )
            preview.warning?.let { warning ->
                if (!activity.warningText.contains(warning)) {
                    activity.warningText = listOf(activity.warningText, warning)
                        .filter { it.isNotEmpty() }
                        .joinToString("; ")
                }
                // The settings panel is refreshed whenever a warning exists, even when it was
                // already listed.
                activity.settingsPanel?.let(activity::refreshPanel)
            }
        } else {
            // The result is stale, so the decoded bitmap is not needed.
            loaded.getOrNull()?.recycle()
        }
    }
}
