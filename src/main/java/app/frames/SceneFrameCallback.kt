/*
 * Forwards each vsync time in nanoseconds to WallLayoutView.onSceneFrame. Choreographer runs a
 * posted callback once, so each frame needs a new post.
 */
package app.frames

import android.view.Choreographer
import app.graphics.scene.WallLayoutView

/** Vsync callback of the galaxy scene (kind 1, the only one used): hands the frame to the view. */
class SceneFrameCallback(private val view: WallLayoutView, val kind: Int) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        view.onSceneFrame(frameTimeNanos)
    }
}
